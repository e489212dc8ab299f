/*
 * Shows a red header with a back button and a fixed title, plus a WebView that loads the share
 * page for the intent's "no" extra. onCreate reads "no" before calling initView, because initView
 * builds the URL from it. The WebViewClient checks both main-frame HTTP errors and redirects for
 * the error page. Either case hides the WebView and shows tv_error instead. JavaScript is turned
 * on in initView and switched off again in onDestroy.
 */
package com.teltedor.measure.view.quotation;

import com.teltedor.measure.config.MeasureConfig;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.teltedor.measure.R;

/**
 * 报价单列表
 */

public class QuotationListActivity extends SBaseActivity {

    /**
     * Shows the quotation share page for the "no" extra; an HTTP error on the main page, or navigation to an
     * error/500 URL, swaps the page for the error text.
     */
    private TextView mBackView;
    private TextView mTitleView;
    private TextView mRightView;
    private WebView  webView;
    private String   no;

    private void initView() {
        mBackView = findViewById(R.id.tv_quotation_back);
        mTitleView = findViewById(R.id.quotation_head_title);
        mRightView = findViewById(R.id.tv_quotation_right);

        setStatusBarColor(getResources().getColor(R.color.head_red));

        mTitleView.setText("报价单");
        mRightView.setVisibility(View.GONE);

        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QuotationListActivity.this.finish();
            }
        });

        webView = findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true); // 设置显示缩放按钮
        // Built-in zoom keeps pinch zooming, while this hides the on-screen zoom buttons, so only
        // gestures zoom.
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Wide viewport together with overview mode zooms the page out so it fits the screen width
        // when it first loads.
        settings.setLoadWithOverviewMode(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                // This fires for subresources too, so only a main frame error hides the page.
                if (request != null && request.isForMainFrame()) {
                    showErrorView();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading any URL that contains "error/500".
                // Other URLs fall through to the default handling, which lets the WebView load
                // them.
                if (!TextUtils.isEmpty(url) && url.contains("error/500")) {
                    showErrorView();
                    return true;
                }

                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        // A null or empty "no" loads nothing and leaves the WebView blank. With "no" set to Q1,
        // the URL is MeasureConfig.host + "open/quotation/share/?no=Q1".
        if (!TextUtils.isEmpty(no))
            webView.loadUrl(MeasureConfig.host + "open/quotation/share/?no=" + no);

    }

    /**
     * This change only goes one way: nothing here makes the WebView visible again once the error
     * text is shown.
     */
    final void showErrorView() {
        findViewById(R.id.tv_error).setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quo_list);

        if (getIntent() != null) {
            no = getIntent().getStringExtra("no");
        }
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Relies on initView having already run in onCreate, so webView is never null here.
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
