/*
 * Watches the fingerprint page's navigation for a URL with a non-empty va query parameter. The
 * first such URL hands va to the listener once; that URL and every later va URL are kept from
 * loading, through both callbacks.
 */
package com.prilania.cysdk.ads.listeners;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 指纹页算出设备指纹后跳转到带 va 参数的地址，这里取出 va 交给监听者，不再加载该地址
 */
public class MyWebViewClient extends WebViewClient {

    private final LoadVaFinishListener listener;
    /**
     * Makes sure the listener is called at most once, even if several va URLs come through.
     */
    private boolean hasLoadVa = false;

    public MyWebViewClient(LoadVaFinishListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true stops the WebView loading the va URL.
        return checkVa(url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Covers loads that bypass shouldOverrideUrlLoading, such as a loadUrl call.
        if (checkVa(url)) {
            view.stopLoading();
        }
    }

    private boolean checkVa(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        // getQueryParameter throws on opaque URIs such as mailto:, so those count as having no va.
        String va = uri.isHierarchical() ? uri.getQueryParameter("va") : null;
        if (va == null || va.isEmpty()) {
            return false;
        }
        if (!hasLoadVa) {
            hasLoadVa = true;
            listener.loadVaFinish(va);
        }
        return true;
    }
}
