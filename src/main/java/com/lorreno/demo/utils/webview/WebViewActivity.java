package com.lorreno.demo.utils.webview;

import android.graphics.Bitmap;
import android.webkit.WebView;

import com.lorreno.demo.R;
import com.lorreno.demo.main.BaseActivity;
import com.lorreno.demo.utils.Constant;

/**
 * Shows the H5 page given under Constant.Key.URL; the ljlivesdk links of the device-adding pages are
 * dispatched by SDKWebViewClient, and the page's title becomes the screen's.
 */
public class WebViewActivity extends BaseActivity {
	private WebView webView;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_web_view;
	}

	@Override
	protected void initView() {
		setTitleStyle(LEFT_IMAGE_RIGHT_NONE, 0, 0, 0);
		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new SDKWebViewClient(this, new SDKWebViewClient.SDKWebViewCallback() {
			@Override
			public void onPageFinished(WebView view, String url) {
				getCommonTitle().setTitleText2(view.getTitle());
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
			}
		}));
		webView.loadUrl(getIntent().getStringExtra(Constant.Key.URL));
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onBackClick() {
		onBackPressed();
	}
}
