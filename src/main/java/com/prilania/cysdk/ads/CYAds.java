/*
 * Initializes once: the first init call builds an AdsUtil from the context and runs its
 * install-data check, and later calls do nothing.
 */
package com.prilania.cysdk.ads;

import android.content.Context;

import com.prilania.cysdk.ads.utils.AdsUtil;

/**
 * 防止广告作弊库
 * 公共库防止作弊
 */
public class CYAds {
    /**
     * AdsUtil loads this page into its hidden WebView, so it must be set before init runs.
     */
    public static String url = "https://static.sdk.example/adskip/aid_getter.html";
    private static boolean isInit = false;
    private static AdsUtil ads;

    private CYAds() {
    }

    public static void init(Context ctx) {
        if (!isInit) {
            ads = new AdsUtil(ctx);
            ads.checkInstallData();
            isInit = true;
        }
    }
}
