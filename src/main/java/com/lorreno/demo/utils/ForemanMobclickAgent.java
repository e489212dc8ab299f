/*
 * Reports page starts and ends under one of two page names. The first name is used when
 * ForemanSDK's isForeman returns true for the context, the second otherwise, and the chosen name
 * goes to the private page hooks.
 */
package com.lorreno.demo.utils;

import android.content.Context;

import com.lorreno.demo.main.ForemanSDK;

import java.util.Map;

public class ForemanMobclickAgent {

    public static void onPageStart(String foremanPageName, String pageName, Context context) {
        String realPageName;
        // The check runs on every call, so the reported name follows isForeman's current answer
        // for this context rather than a cached one.
        if (!ForemanSDK.getInstance().isForeman(context)) {
            realPageName = pageName;
        } else {
            realPageName = foremanPageName;
        }
        onPageStart(realPageName);
    }

    public static void onPageEnd(String foremanPageName, String pageName, Context context) {
        String realPageName;
        if (!ForemanSDK.getInstance().isForeman(context)) {
            realPageName = pageName;
        } else {
            realPageName = foremanPageName;
        }
        onPageEnd(realPageName);
    }

    private static void onPageStart(String pageName) {
    }


    private static void onPageEnd(String pageName) {
    }

    public static void onEvent(final Context context, String eventId, Map<String, String> params) {
    }

    public static void onEvent(final Context context, String eventIdForeman, String eventIdUm, Context appContext) {
    }

    public static void onEvent(final Context context, String eventId) {
    }
}
