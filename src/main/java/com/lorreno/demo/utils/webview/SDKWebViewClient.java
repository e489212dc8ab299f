package com.lorreno.demo.utils.webview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorreno.demo.utils.Constant;

/**
 * 派发action
 */
class SDKWebViewClient extends WebViewClient {
	private final Context context;
	/**
	 * May be null and can be set after construction; each forwarding method checks it first.
	 */
	private SDKWebViewCallback webViewCallback;

	public SDKWebViewClient(Context context) {
		this(context, null);
	}

	public SDKWebViewClient(Context context, SDKWebViewCallback webViewCallback) {
		this.context = context;
		this.webViewCallback = webViewCallback;
	}

	public void setWebViewCallback(SDKWebViewCallback webViewCallback){
		this.webViewCallback = webViewCallback;
	}

	/**
	 * Both overloads delegate to loadUrl, so whichever one the platform calls gives the same
	 * result.
	 */
	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
		String url = request.getUrl().toString();
		return loadUrl(view, url);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return loadUrl(view, url);
	}

	private boolean loadUrl(WebView mWebView, String url) {
		boolean canIntercept = false;
		if (!TextUtils.isEmpty(url)) {
			Uri uri = Uri.parse(url);
			if (uri != null) {
				String scheme = uri.getScheme();
				uri.getAuthority();
				String key = scheme != null && url.length() >= scheme.length() + 3
						? url.substring(scheme.length() + 3) : "";
				if (Constant.H5.H5_SCHEME.equals(scheme)) {
					switch (key) {
						case Constant.H5.H5_ACTION_GO_DEVICE_LIST:
							// The device-list action is only consumed when the context is an
							// Activity; otherwise the URL goes on to the default handling below.
							if (context instanceof Activity) {
								Activity activity = (Activity) context;
								activity.finish();
								canIntercept = true;
							}
							break;
						case Constant.H5.H5_ACTION_GO_VOICE:
							mWebView.loadUrl(Constant.H5.VOICE_H5);
							canIntercept = true;
							break;
						case Constant.H5.H5_ACTION_GO_WAIT:
							mWebView.loadUrl(Constant.H5.DEVICE_CONNECT_WAIT_H5);
							canIntercept = true;
							break;
						case Constant.H5.H5_ACTION_GO_FINISH:
							mWebView.loadUrl(Constant.H5.DEVICE_CONNECT_FINIDH_H5);
							canIntercept = true;
							break;
					}
				}
				if (!canIntercept) {
					// Returning true stops the WebView from loading the URL itself; for any URL
					// not matched above, the default WebViewClient result decides.
					boolean handledByDefault = super.shouldOverrideUrlLoading(mWebView, url);
					if (handledByDefault) {
						canIntercept = true;
					}
				}
			}
		}
		return canIntercept;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		if(webViewCallback!=null){
			webViewCallback.onPageStarted(view, url, favicon);
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		if(webViewCallback!=null){
			webViewCallback.onPageFinished(view, url);
		}
	}

	public interface SDKWebViewCallback{
		void onPageFinished(WebView view, String url);
		void onPageStarted(WebView view, String url, Bitmap favicon);
	}
}
