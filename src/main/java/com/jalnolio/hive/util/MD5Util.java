/*
 * Hashes the UTF-8 bytes of a string with MD5; getStringMD5 is another name for toMD5.
 */
package com.jalnolio.hive.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要,返回 32 位小写十六进制
 */
public class MD5Util {

	public static String toMD5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder builder = new StringBuilder(32);
			for (byte b : digest) {
				// Masking with 0xf drops sign bits and each byte gives two digits, so byte -1
				// yields "ff" and byte 5 yields "05".
				builder.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return builder.toString();
		} catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
			// MD5 and UTF-8 must exist on every Java platform, so this is not expected.
			throw new IllegalStateException(e);
		}
	}

	public static String getStringMD5(String text) {
		return toMD5(text);
	}
}
