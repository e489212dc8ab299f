/*
 * Finds a number, or a substring's range, inside text, and wraps text in a SpannableString
 * carrying one size or color span. getIndex produces the start and end that the span methods take.
 */
package com.lorreno.demo.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpanUtil {
    public static String getNumber(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        // Matches the first digit run, optionally followed by one dot and more digits: "left
        // 12.5GB" gives "12.5". "3." gives "3." because the digits after the dot may be empty.
        String regex = "([0-9]\\d*\\.?\\d*)";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(str);
        if (matcher.find()) {
            return matcher.group();
        } else {
            return "";
        }
    }

    private static final int STYLE_SELF = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;

    public static int[] getIndex(String allStr, String targetStr) {
        int[] index = new int[2];
        if (TextUtils.isEmpty(allStr) || TextUtils.isEmpty(targetStr)) {
            return index;
        }

        // A missing target gives index[0] = -1 and index[1] = length - 1, and empty input gives
        // {0, 0}. Check index[0] before passing the pair on, since setSpan rejects a negative
        // start.
        index[0] = allStr.indexOf(targetStr);
        index[1] = index[0] + targetStr.length();
        return index;
    }

    public static SpannableString changeSize(String allStr, int heightPx, int startLocation, int endLocation) {
        SpannableString spanStr = new SpannableString(allStr);
        AbsoluteSizeSpan span = new AbsoluteSizeSpan(heightPx);//字体大小
        // SPAN_EXCLUSIVE_EXCLUSIVE leaves text later inserted at either edge of the range
        // unstyled. Each method builds a new SpannableString from the plain string, so spans from
        // two calls don't combine.
        spanStr.setSpan(span, startLocation, endLocation, STYLE_SELF);
        return spanStr;
    }

    public static SpannableString changeSize(String allStr, float rate, int startLocation, int endLocation) {
        SpannableString spanStr = new SpannableString(allStr);
        RelativeSizeSpan span = new RelativeSizeSpan(rate);//字体大小
        spanStr.setSpan(span, startLocation, endLocation, STYLE_SELF);
        return spanStr;
    }

    /**
     * 全部出现彩色色值
     *
     * @param allStr        要处理的全部String
     * @param color    颜色值（非资源id）
     * @param startLocation 处理的开始位置
     * @param endLocation   处理的结束位置
     * @return 设置好文字颜色的spanableString
     */
    public static SpannableString changeColor(String allStr, int color, int startLocation, int endLocation) {
        SpannableString spanStr = new SpannableString(allStr);
        ForegroundColorSpan span = new ForegroundColorSpan(color);
        spanStr.setSpan(span, startLocation, endLocation, STYLE_SELF);
        return spanStr;
    }
}
