/*
 * Attaches an invisible, JavaScript-enabled WebView to the host activity's content view and loads
 * CYAds.url into it. Any va value reported back through MyLoadVaFinishListener goes to an
 * AidalogRunnable queued on ExecutorManager. checkInstallData starts this work. If building or
 * attaching the WebView throws, the config's ads-log send flag is set and the exception goes no
 * further.
 */
package com.prilania.cysdk.ads.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.prilania.cysdk.ads.CYAds;
import com.prilania.cysdk.ads.listeners.LoadVaFinishListener;
import com.prilania.cysdk.ads.listeners.MyWebChromeClient;
import com.prilania.cysdk.ads.listeners.MyWebViewClient;
import com.prilania.cysdk.collection.CYConfig;
import com.prilania.cysdk.network.ExecutorManager;
import com.prilania.cysdk.runnable.AidalogRunnable;

public class AdsUtil {
    private Context ctx;

    public AdsUtil(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * 检察安装数据
     * 加载失败时启用广告日志发送标志
     */

    public void checkInstallData() {
        // Failures such as ctx not being an Activity (a ClassCastException from the cast below) or
        // a null content view end up here.
        try {
            getDevicePointer();
        } catch (Exception e) {
            CYConfig.getInstance().setSendAdsLogFlag(true);
        }
    }

    private void getDevicePointer() {
        // The context must be an Activity, because the root view is found by casting it. Android
        // also expects a WebView to be created on the UI thread.
        final WebView webView = new WebView(ctx);
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // GONE takes the view out of layout and hides it, but it still loads the page.
        webView.setVisibility(View.GONE);
        //获取根视图
        ViewGroup vp = getRootView((Activity) ctx);
        // Inserting at getChildCount() appends the WebView after the existing children.
        vp.addView(webView, vp.getChildCount());
        //webview配置
        webViewSetting(webView, ctx);

        webView.loadUrl(CYAds.url);
        webView.setWebViewClient(new MyWebViewClient(new MyLoadVaFinishListener()));
        webView.setWebChromeClient(new MyWebChromeClient());

    }

    private void webViewSetting(WebView webView, Context ctx) {
        // 启用javascript
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        //开启应用程序缓存
        webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
        // The path comes from the application context, so it does not depend on the activity
        // passed in.
        String appCachePath = ctx.getApplicationContext().getCacheDir().getAbsolutePath();
        webView.getSettings().setAppCachePath(appCachePath);
        // 允许访问文件
        webView.getSettings().setAllowFileAccess(true);
        // 开启 Application Caches 功能，建立缓存，可离线浏览
        webView.getSettings().setAppCacheEnabled(true);
    }

    /**
     * 获取根视图
     */
    private ViewGroup getRootView(Activity context) {
        // android.R.id.content is the frame holding the activity's content view. A null result
        // makes the later addView call throw, and checkInstallData catches that.
        return (ViewGroup) context.findViewById(android.R.id.content);
    }

    /**
     * As an inner class it holds a reference to the AdsUtil that created it.
     */
    class MyLoadVaFinishListener implements LoadVaFinishListener {

        /**
         * The va check is queued on ExecutorManager instead of running on the thread that delivers
         * the callback.
         */
        @Override
        public void loadVaFinish(String va) {
            //开始检查va值
            ExecutorManager.add(new AidalogRunnable(va));
        }
    }
}
