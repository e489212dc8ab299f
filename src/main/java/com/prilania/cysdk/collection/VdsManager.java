/*
 * Attaches one VdsJsHelper to each WebView as a view tag and records the hosting activity in
 * ConstFile.webAct. It also loads the injection script from assets on first use and caches it.
 */
package com.prilania.cysdk.collection;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;

import com.prilania.cysdk.consts.ConstFile;
import com.prilania.cysdk.utils.FileUtils;
import com.prilania.cysdk.utils.StringUitl;

/**
 * 被监控的 WebView：给它挂上 VdsJsHelper（tag CY_WEB_BRIDGE_KEY），并记下所在的 Activity
 */
public class VdsManager {

    private static final VdsManager instance = new VdsManager();
    private String injectJs;

    public static VdsManager getInstance() {
        return instance;
    }

    public static void initOrUpdate(WebView webView, ViewNode viewNode, Activity activity) {
        ConstFile.webAct = activity;
        attach(webView, viewNode);
    }

    public static void initOrUpdate(WebView webView, ViewNode viewNode, Fragment fragment) {
        // getActivity returns null for a fragment that is not attached, and webAct is then set to
        // null.
        ConstFile.webAct = fragment.getActivity();
        attach(webView, viewNode);
    }

    private static void attach(WebView webView, ViewNode viewNode) {
        Object tag = webView.getTag(CYConfig.CY_WEB_BRIDGE_KEY);
        // A WebView that is already tagged keeps its helper, which receives the new node;
        // otherwise a new helper is tagged on the view and then handed to CYIO.
        if (tag instanceof VdsJsHelper) {
            ((VdsJsHelper) tag).update(viewNode, false);
            return;
        }
        VdsJsHelper helper = new VdsJsHelper(webView);
        webView.setTag(CYConfig.CY_WEB_BRIDGE_KEY, helper);
        CYIO.getInstance().setJsHelperWeakRef(helper);
    }

    public static boolean viewTagIsVdsjsHelper(View view) {
        return view != null && view.getTag(CYConfig.CY_WEB_BRIDGE_KEY) instanceof VdsJsHelper;
    }

    /** 注入用的 js：assets 中的 crawler.mobile.min.js */
    public String getInjectJs() {
        if (StringUitl.isEmpty(injectJs) && DeviceHelper.getInstance() != null) {
            String js = FileUtils.getAssertFile(DeviceHelper.getInstance().getApplicationContext(), "crawler.mobile.min.js");
            // When the asset read yields nothing, the cache stays empty as isEmpty judges it, so
            // the next call reads the asset again; a loaded script gets the javascript: prefix.
            injectJs = StringUitl.isEmpty(js) ? "" : "javascript:" + js;
        }
        return injectJs;
    }
}
