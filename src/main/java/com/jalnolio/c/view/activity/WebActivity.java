/*
 * Shows a page in a WebView under a title bar, given a title and url as intent extras. http and
 * https pages stay in the WebView. Other schemes are handed to the system with ACTION_VIEW. The
 * page's own title replaces an empty given title. Back, from the bar or the device, walks the
 * WebView history before closing the screen.
 */
package com.jalnolio.c.view.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.common.view.BaseActivity;

/**
 * A web page in the app: a title bar (the given title, else the page's) over a WebView.
 */
public class WebActivity extends BaseActivity {

    private TextView tvTitle;
    private WebView webView;
    /**
     * Read by the chrome client, so it must be set in initData before any title arrives.
     */
    private String title;

    public static void start(Context context, String title, String url) {
        Intent starter = new Intent(context, WebActivity.class);
        starter.putExtra("title", title);
        starter.putExtra("url", url);
        context.startActivity(starter);
    }

    /** The older forms: url first; without a title the page's own is shown. */
    public static void showActivity(Context context, String url, String title) {
        // The older url-first order is swapped into start's title-first order.
        start(context, title, url);
    }

    public static void showActivity(Context context, String url) {
        start(context, null, url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        initWidget();
        // The clients are attached before initData calls loadUrl, so the first page already goes
        // through them.
        initListener();
        initData();
    }

    @Override
    public void initWidget() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        webView = (WebView) findViewById(R.id.webView);
    }

    @Override
    public void initListener() {
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // startsWith("http") matches both http and https. Returning false lets the WebView
                // load them.
                if (url.startsWith("http")) {
                    return false;
                }
                try {
                    // Another scheme is sent to whichever app handles it. If no app takes it, the
                    // exception is printed and the page stays.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                // The page title appears only when no title was given. A given title stays across
                // every page.
                if (TextUtils.isEmpty(title)) {
                    tvTitle.setText(pageTitle);
                }
            }
        });
    }

    @Override
    public void initData() {
        title = getIntent().getStringExtra("title");
        tvTitle.setText(title);
        String url = getIntent().getStringExtra("url");
        // With an empty or missing url, nothing is loaded.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
