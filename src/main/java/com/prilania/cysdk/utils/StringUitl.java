/*
 * Null-tolerant string helpers for emptiness, URL encoding, stripping control characters,
 * truncation and list joining.
 */
package com.prilania.cysdk.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * 字符串工具
 */
public class StringUitl {

    /** 视图描述最多保留的字符数 */
    private static final int MAX_DESC_LENGTH = 50;

    public static boolean isEmpty(String str) {
        // Text made only of whitespace and the literal string null also count as empty.
        return str == null || str.trim().length() == 0 || "null".equals(str);
    }

    /** URL 编码，编码失败时原样返回 */
    public static String encodeStr(String str) {
        if (str == null) {
            return "";
        }
        try {
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return str;
        }
    }

    /** 去掉换行、制表符等特殊字符 */
    public static String replaceSpecStr(String str) {
        if (str == null) {
            return "";
        }
        // Tabs, CR and LF are removed wherever they occur, then both ends are trimmed, so "a\tb\n
        // " becomes "ab".
        return str.replaceAll("[\\t\\r\\n]", "").trim();
    }

    /** 截断过长的视图描述 */
    public static String subViewDesc(String desc) {
        if (desc != null && desc.length() > MAX_DESC_LENGTH) {
            // Keeps the first 50 characters; null or shorter text is returned unchanged.
            return desc.substring(0, MAX_DESC_LENGTH);
        }
        return desc;
    }

    /** 列表转为 JSON 数组文本，空列表返回空串 */
    public static String list2String(List<?> list) {
        if (list == null || list.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                sb.append(",");
            }
            // Items are appended through toString without quotes, so the strings a and b yield
            // [a,b]; only numbers or already-encoded JSON items give a valid JSON array.
            sb.append(list.get(i));
        }
        return sb.append("]").toString();
    }
}
