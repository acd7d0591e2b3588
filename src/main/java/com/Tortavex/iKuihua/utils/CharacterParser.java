/*
 * Turns Chinese text into lowercase ASCII pinyin, either as the full spelling or as each
 * character's first letter, through one ICU transliterator held by a lazily created singleton.
 * Each character is converted on its own, and characters outside the Han script are only
 * lowercased.
 */
package com.Tortavex.iKuihua.utils;

import android.icu.text.Transliterator;

/**
 * 汉字转拼音（ICU的Han-Latin转换），用于按拼音排序和检索
 */
public class CharacterParser {

	private static CharacterParser instance;
	private final Transliterator transliterator;

	private CharacterParser() {
		// The chain converts Han to Latin with the Names readings, then strips accents down to
		// ASCII, then lowercases.
		transliterator = Transliterator.getInstance("Han-Latin/Names; Latin-ASCII; Lower");
	}

	public static synchronized CharacterParser getInstance() {
		if (instance == null) {
			instance = new CharacterParser();
		}
		return instance;
	}

	/** 单个字符的拼音，非汉字原样（小写）返回 */
	private String convert(char c) {
		if (Character.UnicodeScript.of(c) != Character.UnicodeScript.HAN) {
			return String.valueOf(c).toLowerCase();
		}
		return transliterator.transliterate(String.valueOf(c)).trim();
	}

	/** 全拼，如"张三" -> "zhangsan" */
	public String getSelling(String chs) {
		StringBuilder sb = new StringBuilder();
		if (chs != null) {
			for (int i = 0; i < chs.length(); i++) {
				sb.append(convert(chs.charAt(i)));
			}
		}
		return sb.toString();
	}

	/** 每个字的首字母，如"张三" -> "zs" */
	public String getFistSpelling(String chs) {
		StringBuilder sb = new StringBuilder();
		if (chs != null) {
			for (int i = 0; i < chs.length(); i++) {
				String py = convert(chs.charAt(i));
				// A conversion that comes back empty adds no letter.
				if (py.length() > 0) {
					sb.append(py.charAt(0));
				}
			}
		}
		return sb.toString();
	}
}
