package com.jalnolio.common.util;

import android.icu.text.Transliterator;

import java.util.Locale;

/**
 * Spells Chinese text in pinyin without tones, lower case and without spaces ("北京" gives "beijing"),
 * through the platform's ICU transliterator.
 */
public class PinyinUtil {

    private static Transliterator transliterator;

    public static synchronized String getPinyin(String text) {
        if (text == null) {
            return "";
        }
        if (transliterator == null) {
            transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
        return transliterator.transliterate(text).replace(" ", "").toLowerCase(Locale.US);
    }
}
