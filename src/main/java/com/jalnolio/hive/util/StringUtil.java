/*
 * Splits a string on any of several literal separators.
 */
package com.jalnolio.hive.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class StringUtil {

	/**
	 * 按任一分隔符拆分字符串
	 * @return 空串或 null 时返回 null
	 */
	public static String[] convertToArray(String str, String... separators) {
		if (TextUtils.isEmpty(str)) {
			return null;
		}
		StringBuilder regex = new StringBuilder();
		for (String s : separators) {
			if (regex.length() > 0) {
				regex.append('|');
			}
			// Quoting keeps "." or "|" literal; "a,b;c" with "," and ";" gives three parts.
			regex.append(Pattern.quote(s));
		}
		return str.split(regex.toString());
	}
}
