/*
 * Shows construction-site camera monitoring for the logged-in account: it selects the test or
 * online ForemanSDK platform, then asks the API for a monitor token for the account's ucode. With
 * a complete token it initializes the SDK user and shows the device list; otherwise, and on any
 * error, it shows a product introduction page in a WebView. The callback sets flag, and onResume
 * reads it to reload the device list. Links tapped in the WebView, other than the introduction
 * page itself, open in a separate WebActivity, and the SDK is reset when the activity is
 * destroyed.
 */
package com.jalnolio.c.view.home.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.prilania.cysdk.collection.CYIO;
import com.lorreno.demo.main.ForemanSDK;
import com.lorreno.demo.widget.DeviceListView;
import com.jalnolio.c.R;
import com.jalnolio.c.entity.CameraToken;
import com.jalnolio.c.manager.API;
import com.jalnolio.c.manager.AccountManager;
import com.jalnolio.c.util.WebviewUtil;
import com.jalnolio.c.view.activity.UMHybrid;
import com.jalnolio.c.view.activity.WebActivity;
import com.jalnolio.common.Config;
import com.jalnolio.common.view.BaseActivity;
import com.jalnolio.hive.util.AndroidUtil;
import com.jalnolio.hive.util.ToastUtil;
import com.talmevan.engine.Callback;
import com.umeng.analytics.MobclickAgent;

import java.net.URLDecoder;

/**
 * description: 施工现场监控
 */
public class BuildingMonitorActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = BuildingMonitorActivity.class.getSimpleName();
    private Button btnBack;
    private TextView tvTitle, tvUseDirection;
    private DeviceListView mDeviceListView;
    /**
     * Introduction page loaded by every fallback path; shouldOverrideUrlLoading compares against
     * this exact string so that only this page stays inside the embedded WebView.
     */
    private String mFistUrl = "http://news.site.example/zt/poster/Cshexiangtou/index.shtml";
    private WebView mWebView;
    //是否是测试环境
    private boolean test = Config.test_foremanSDK;
    /**
     * Created in initWidget and handed to CYIO.monitorWebView on the fallback paths, so the same
     * client is both installed on mWebView and passed on.
     */
    private WebChromeClient wcc;
    /**
     * Set to true only after the SDK user has been initialized from a complete token, so onResume
     * never asks the device list for data without a user.
     */
    private boolean flag = false;

    /**
     * Convenience launcher; it adds no extras, because the activity gets everything it needs from
     * AccountManager.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, BuildingMonitorActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_building_monitor);
        final String ucode = AccountManager.getInstance().getUcode();
        showBar();
        if (test) {
            //如果是测试环境， 那就在初始化sdk之前初始化平台
            ForemanSDK.getInstance().setTestPlatform();
        } else {
            ForemanSDK.getInstance().setOnlinePlatform();
        }
        // Asynchronous request; each of its three callbacks calls dismissBar to close the progress
        // bar opened by showBar above.
        API.me().cGetMonitorToken(ucode).go(new Callback<CameraToken>() {
            @Override
            public void onFinish(CameraToken cameraToken) {
                dismissBar();
                // Both token and userToken must be non-empty; for example, a response with a token
                // but an empty userToken takes the else branch and shows the introduction page.
                if (null != cameraToken && null != cameraToken.token_data
                        && !TextUtils.isEmpty(cameraToken.token_data.token) && !TextUtils.isEmpty(cameraToken.token_data.userToken)) {
                    tvTitle.setText(getString(R.string.construct_site_monitoring));
                    tvUseDirection.setVisibility(View.VISIBLE);
                    mWebView.setVisibility(View.GONE);
                    mDeviceListView.setVisibility(View.VISIBLE);
                    //表示已经获取过用户的token
                    ForemanSDK.getInstance().initUser(BuildingMonitorActivity.this, cameraToken.token_data.userToken,
                            cameraToken.token_data.token);
                    // Runs after initUser so that the list loads with the user just set.
                    mDeviceListView.initDatas();
                    flag = true;
                } else {//没有当前用户的token，显示产品介绍页
                    mWebView.setVisibility(View.VISIBLE);
                    tvTitle.setText(getString(R.string.product_introduce));
                    tvUseDirection.setVisibility(View.GONE);
                    mWebView.loadUrl(mFistUrl);
                    CYIO.monitorWebView(mWebView, wcc, BuildingMonitorActivity.this);
                }
            }

            // Server-side failure: the message is shown as a toast and the screen falls back to
            // the introduction page, with the device list hidden explicitly.
            @Override
            public void onError(int code, String message) {
                dismissBar();
                ToastUtil.show(message);
                mWebView.setVisibility(View.VISIBLE);
                mDeviceListView.setVisibility(View.GONE);
                tvUseDirection.setVisibility(View.GONE);
                tvTitle.setText(getString(R.string.product_introduce));
                mWebView.loadUrl(mFistUrl);
                CYIO.monitorWebView(mWebView, wcc, BuildingMonitorActivity.this);
            }

            // Network failure takes the same fallback as onError but shows no toast.
            @Override
            public void onNetworkError(boolean b) {
                dismissBar();
                mWebView.setVisibility(View.VISIBLE);
                mDeviceListView.setVisibility(View.GONE);
                tvUseDirection.setVisibility(View.GONE);
                tvTitle.setText(getString(R.string.product_introduce));
                mWebView.loadUrl(mFistUrl);
                CYIO.monitorWebView(mWebView, wcc, BuildingMonitorActivity.this);
            }
        });

        // The views used by the callbacks above are looked up here.
        initWidget();
        initData();
        initListener();

    }


    @Override
    public void initWidget() {
        btnBack = (Button) findViewById(R.id.btnBack);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvUseDirection = (TextView) findViewById(R.id.tvUseDirection);
        mWebView = (WebView) findViewById(R.id.web_view);
        // setMixedContentMode exists only from API 21, so older devices keep their default
        // handling of http resources in https pages.
        if (Build.VERSION.SDK_INT >= 21) {
            mWebView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        mWebView.getSettings().setBuiltInZoomControls(false);// 不显示缩放按钮
        mWebView.getSettings().setJavaScriptEnabled(true); // 支持js功能
        mWebView.getSettings().setLoadWithOverviewMode(true);
        if (AndroidUtil.hasHoneycomb()) {
            mWebView.getSettings().setAllowContentAccess(true);                            //启用或禁止WebView访问内容URL
        }
        mWebView.getSettings().setUseWideViewPort(true);
        // onJsAlert confirms every alert at once and returns true, so no dialog appears and the
        // page script continues as if the user had pressed OK.
        wcc = new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                result.confirm();
                return true;
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        };
        mWebView.setWebChromeClient(wcc);
        mWebView.setWebViewClient(new MyWebViewClient());
        // Sets cookies through WebviewUtil before any page is loaded in this WebView.
        WebviewUtil.setWebCookie(this);
        //设备列表的DeviceListView
        mDeviceListView = (DeviceListView) findViewById(R.id.deviceView);
    }

    @Override
    public void initListener() {
        btnBack.setOnClickListener(this);
        tvUseDirection.setOnClickListener(this);
    }

    @Override
    public void initData() {
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the SDK state set up by setTestPlatform or setOnlinePlatform and initUser in
        // onCreate.
        ForemanSDK.getInstance().resetSDK();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the device list on every return to the screen, but only once the token request
        // has succeeded.
        if (flag) {
            mDeviceListView.initDatas();
        }
        MobclickAgent.onPageStart(TAG); //统计页面
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    /**
     * Refreshing also closes the page statistics session opened in onResume.
     */
    @Override
    public void onRefresh() {
        super.onRefresh();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                // Back first walks the WebView's own history; only when there is nothing left to
                // go back to does it close the activity.
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    finish();
                }
                break;
            // Clears the WebView cache, including disk files, before reloading the introduction
            // page so that it is fetched again.
            case R.id.tvClose:
                mWebView.clearCache(true);
                mWebView.loadUrl(mFistUrl);
                break;
            case R.id.tvUseDirection: //使用说明
                // The help page follows the same test flag that chose the SDK platform in
                // onCreate.
                if (test) {
                    WebActivity.start(this, "常见问题", "http://h5.test.example/factory_problem.html");
                } else {
                    WebActivity.start(this, "常见问题", "http://h5.app.example/factory_problem.html");
                }
                break;
        }
    }

    class MyWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean isHierarchy = false;
            try {
                String decodedURL = URLDecoder.decode(url, "UTF-8");
                UMHybrid.getInstance(BuildingMonitorActivity.this).execute(decodedURL, view);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (url.startsWith("http") && !url.equals(mFistUrl)) {
                WebActivity.start(BuildingMonitorActivity.this, "", url);
                isHierarchy = true;
            }
            return isHierarchy;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // After every page finishes, the page's setWebViewFlag script function is called, then
            // any progress bar still showing is dismissed.
            view.loadUrl("javascript:setWebViewFlag()");
            dismissBar();
        }
    }
}
