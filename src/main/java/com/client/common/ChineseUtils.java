/*
 * Builds the sort key of a contact name by lower-casing Cn2Spell's capitalised pinyin, so "张三"
 * keys as "zhangsan".
 */
package com.client.common;

import com.client.util.Cn2Spell;

public class ChineseUtils {

	/**
	 * The lower-case toneless pinyin of the name, other characters kept; the contact lists sort
	 * and group by it, so it is "#" for a missing name.
	 */
	public static String getPinYinName(String name) {
		String pinyin = Cn2Spell.converterToSpellWithHeader(name).toLowerCase();
		return pinyin.trim().equals("") ? "#" : pinyin;
	}
}
