/*
 * Converts Chinese text to pinyin a character at a time with pinyin4j, using one shared format and
 * the first reading of each character, in three forms: capitalised full syllables, initials, and
 * syllable start offsets derived from those capitals.
 */
package com.client.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

import java.util.ArrayList;
import java.util.List;

/**
 * Pinyin of Chinese names for the dial pad's T9 search. Characters without a reading are kept as
 * they are.
 */
public class Cn2Spell {
	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();
	static {
		FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// Lower case without tones, with ü written as v.
		FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/**
	 * The first reading of a character, or null when it has none.
	 */
	private static String spell(char c) {
		try {
			// pinyin4j returns null for characters such as Latin letters and digits.
			String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
			return readings == null || readings.length == 0 ? null : readings[0];
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Full pinyin with each syllable capitalised: "张三" gives "ZhangSan".
	 */
	public static String converterToSpellWithHeader(String chinese) {
		StringBuilder result = new StringBuilder();
		if (chinese == null) {
			return "";
		}
		for (char c : chinese.toCharArray()) {
			String syllable = spell(c);
			if (syllable == null) {
				result.append(c);
			} else {
				// The capital marks each syllable start for getPositions, but a kept capital such
				// as the T of "Tom张" marks one too: "TomZhang" gives [0, 3].
				result.append(Character.toUpperCase(syllable.charAt(0))).append(syllable.substring(1));
			}
		}
		return result.toString();
	}

	/**
	 * The initials of the syllables: "张三" gives "zs".
	 */
	public static String converterToFirstSpell(String chinese) {
		StringBuilder result = new StringBuilder();
		if (chinese == null) {
			return "";
		}
		for (char c : chinese.toCharArray()) {
			String syllable = spell(c);
			// Kept characters are copied unchanged, so "Tom" gives "Tom".
			result.append(syllable == null ? c : syllable.charAt(0));
		}
		return result.toString();
	}

	/**
	 * Where each syllable of a full pinyin starts: "ZhangSan" gives [0, 5].
	 */
	public static int[] getPositions(String pinyinAll) {
		List<Integer> starts = new ArrayList<Integer>();
		if (pinyinAll != null) {
			for (int i = 0; i < pinyinAll.length(); i++) {
				if (Character.isUpperCase(pinyinAll.charAt(i))) {
					starts.add(i);
				}
			}
		}
		// The list is copied into an int array; empty or null input gives an empty array.
		int[] positions = new int[starts.size()];
		for (int i = 0; i < positions.length; i++) {
			positions[i] = starts.get(i);
		}
		return positions;
	}
}
