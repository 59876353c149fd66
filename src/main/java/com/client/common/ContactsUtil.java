/*
 * Resolves a phone number to a contact's display name with a single query on the provider's
 * phone-lookup URI.
 */
package com.client.common;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;

public class ContactsUtil {

	/**
	 * The display name of the contact with this number, matched as the phone lookup does, or null.
	 */
	public static String queryNameByNum(String number, Context context) {
		if (StringUtils.isEmpty(number)) {
			return null;
		}
		// Uri.encode escapes characters such as '+' and '#' so the number stays one path segment.
		Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
		Cursor cursor = context.getContentResolver().query(uri, new String[] { PhoneLookup.DISPLAY_NAME }, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			// Only the first matching row is read; the finally closes the cursor on both paths.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}
