/*
 * String helpers: an empty test that treats null as empty, a joiner and resource formatting.
 */
package com.client.common;

import android.content.Context;

import java.util.List;

public class StringUtils {

	public static boolean isEmpty(String value) {
		return value == null || value.equals("");
	}

	public static String join(List<String> items, String sep) {
		StringBuilder result = new StringBuilder();
		for (String item : items) {
			// Separators depend on the output so far: ["a", "b"] with "|" gives "a|b", an empty
			// list gives "", and a leading empty item adds no separator.
			if (result.length() > 0) {
				result.append(sep);
			}
			result.append(item);
		}
		return result.toString();
	}

	/**
	 * The string resource with its positional placeholders filled by values.
	 */
	public static String fillHolder(Context context, int stringId, String[] values) {
		return context.getString(stringId, (Object[]) values);
	}
}
