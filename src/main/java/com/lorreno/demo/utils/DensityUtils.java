/*
 * Converts between dp, sp and pixels using the application context's display metrics, and reports
 * screen size and aspect ratio from the same metrics.
 */
package com.lorreno.demo.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 获取屏幕高宽,dp转px等转换方法
 */

public class DensityUtils {
    public static int dip2px(Context mAppContext, float dpValue) {
        final float scale = mAppContext.getApplicationContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest integer: at
        // density 3.0, 10.5dp gives 31.5 + 0.5 = 32. Negative results are truncated toward zero
        // instead.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dip(Context mAppContext, float pxValue) {
        final float scale = mAppContext.getApplicationContext().getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    public static int px2sp(Context mAppContext, float pxValue) {
        // scaledDensity also includes the user's font size setting, so sp conversions change with
        // that setting while dp conversions don't.
        final float fontScale = mAppContext.getApplicationContext().getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }

    public static int sp2px(Context mAppContext, float spValue) {
        final float fontScale = mAppContext.getApplicationContext().getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    private static DisplayMetrics getScreenMetrics(Context mAppContext) {
        DisplayMetrics dm = mAppContext.getApplicationContext().getResources().getDisplayMetrics();
        return dm;
    }

    /**
     * 获取屏幕宽度
     *
     * @param mAppContext
     * @return
     */
    public static int getScreenWidth(Context mAppContext) {
        return getScreenMetrics(mAppContext) == null ? 0 : getScreenMetrics(mAppContext).widthPixels;
    }

    /**
     * 获取屏幕高度
     *
     * @param mAppContext
     * @return
     */
    public static int getScreenHeight(Context mAppContext) {
        return getScreenMetrics(mAppContext) == null ? 0 : getScreenMetrics(mAppContext).heightPixels;
    }

    public static float getScreenRate(Context mAppContext) {
        DisplayMetrics metrics = getScreenMetrics(mAppContext);
        float height = metrics.heightPixels;
        float width = metrics.widthPixels;
        // Height over width in pixels, e.g. 2340 / 1080 ≈ 2.17 on a portrait screen. Float
        // division by a zero width gives infinity or NaN rather than throwing.
        return height / width;
    }
}
