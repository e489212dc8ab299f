/*
 * Hashes the string's UTF-8 bytes with MD5 as lowercase hex, returning an empty string if MD5 or
 * UTF-8 is unavailable.
 */
package com.prilania.cysdk.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 摘要工具
 */
public class DataDigest {

    /** 32 位小写 MD5，null 按空串计算 */
    public static String msgDigestMD5(String src) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] bytes = md.digest((src == null ? "" : src).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masking gives 0 to 255 and %02x pads to two digits, so byte -1 prints ff and 10
                // prints 0a, keeping the result at 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            return "";
        }
    }
}
