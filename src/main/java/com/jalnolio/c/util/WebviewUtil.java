/*
 * Fills the shared WebView cookie store with app, device and login details. Cookies are enabled, a
 * list of name=value strings is built, and each string is written for one domain with path / and
 * then persisted. The user id cookies are added only while an account is logged in.
 */
package com.jalnolio.c.util;

import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.jalnolio.c.manager.AccountManager;
import com.jalnolio.hive.util.AndroidUtil;
import com.jalnolio.hive.util.App;

import java.util.ArrayList;
import java.util.List;

public class WebviewUtil {
    //增加cookie
    public static void setWebCookie(Context mContext) {
        CookieManager.setAcceptFileSchemeCookies(true);
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.setAcceptFileSchemeCookies(true);
        setCookie(mContext);
    }

    private static void setCookie(Context mContext) {
        List<String> cookies = new ArrayList<String>();
        cookies.add("app_key=" + App.getAppKey());
        cookies.add("plat=2");
        cookies.add("os=Android" + Build.VERSION.SDK_INT);
        cookies.add("channel=" + AndroidUtil.getChannel());
        cookies.add("cver=" + App.getVersionCode());
        cookies.add("ctype=2");
        // cspec is sent with an empty value.
        cookies.add("cspec=");
        if (AccountManager.hasLogin()) {
            // user_id and gz_id both carry the same account user id.
            cookies.add("user_id=" + getUserId());
            cookies.add("gz_id=" + getUserId());
        }
        syncCookie(mContext, ".homebuild.example/", cookies);
    }

    private static void syncCookie(Context context, String url, List<String> cookies) {
        if (Build.VERSION.SDK_INT < 21) {
            // Below API 21 the CookieSyncManager has to exist before its sync is called at the end
            // of this method.
            CookieSyncManager.createInstance(context);
        }
        android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        String ld = "Domain=.homebuild.example";
        String rd = "Path=/";
        if (cookies != null) {
            for (String cookie : cookies) {
                // Each cookie gets the same Domain and Path attributes appended, e.g. "plat=2;
                // Domain=…; Path=/".
                cookieManager.setCookie(url, cookie + "; " + ld + "; " + rd);
            }
        }
        // From API 21 cookies are persisted with flush. Older versions go through
        // CookieSyncManager.
        if (Build.VERSION.SDK_INT >= 21) {
            android.webkit.CookieManager.getInstance().flush();
        } else {
            CookieSyncManager.getInstance().sync();
        }
    }


    private static String getUserId() {
        return AccountManager.getInstance().getAccount().userid;
    }


}
