/*
 * Hosts a payment page in a WebView, watches the URLs it navigates to, and hands in-page SDK
 * payment requests to PayManager. A PayInfo arrives in the intent under "payInfo"; its isPay flag
 * selects whether the link or the resultUrl is loaded and checked. Reaching the result-URL prefix
 * marks dependent screens for refresh through CC and EventBus. The success and error prefixes set
 * isFinish and isSuccess and close the activity, refreshing again on success. The page URL is
 * loaded only from LoadingView's refresh callback.
 */
package com.jalnolio.c.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prilania.cysdk.collection.CYIO;
import com.jalnolio.c.R;
import com.jalnolio.c.manager.CC;
import com.jalnolio.c.manager.PayManager;
import com.jalnolio.c.model.PayInfo;
import com.jalnolio.c.util.WebviewUtil;
import com.jalnolio.c.view.activity.TabActivity;
import com.jalnolio.c.view.decoration.activity.DecorationContractActivity;
import com.jalnolio.c.view.decoration.activity.ForemanScheduleActivity;
import com.jalnolio.c.view.decoration.activity.SignActivity;
import com.jalnolio.c.view.decoration.fragment.ConstructionManagerFragment;
import com.jalnolio.c.view.decoration.fragment.MeasureHouseFragment;
import com.jalnolio.c.view.home.fragment.HomepageHasOwnerFragment;
import com.jalnolio.c.view.home.fragment.HomepageMeasureUserFragment;
import com.jalnolio.c.view.home.fragment.HomepageNoOwnerFragment;
import com.jalnolio.common.util.RefreshEvent;
import com.jalnolio.common.view.BaseActivity;
import com.jalnolio.common.view.LoadingView;
import com.jalnolio.hive.util.AndroidUtil;
import com.jalnolio.hive.util.App;
import com.jalnolio.hive.util.ServerUtil;
import com.jalnolio.hive.util.ToastUtil;
import com.talmevan.HttpUtil;

import java.net.URLDecoder;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class PayWebActivityV2 extends BaseActivity {
	private ImageView ivBack;
	private TextView tvTitle, tvClose;
	private ProgressBar pbLoading;
	private WebView webPay;
	private LoadingView loadingView;
	private LinearLayout llContainer;

	
	private PayInfo payInfo;
	private Map<String, String> params;
	
	private WebChromeClient wcc;
	
	/**
	 * isFinish makes back close the activity instead of stepping through web history; isSuccess
	 * decides whether closing triggers a refresh.
	 */
	private boolean isFinish, isSuccess;
	
	
	/**
	 * Builds a PayInfo with isPay true and an empty result URL, so the link itself is loaded.
	 * NEW_TASK allows starting from a non-activity context.
	 */
	public static void showActivity(Context aty, String link, int type, int callbackType) {
		Intent it = new Intent(aty, PayWebActivityV2.class);
		PayInfo payInfo = new PayInfo(true, link, "", type, callbackType);
		it.putExtra("payInfo", payInfo);
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		aty.startActivity(it);
	}
	
	/**
	 * Sets isPay to false on the caller's PayInfo, so its resultUrl is the page that gets loaded.
	 */
	public static void showActivity(Context aty, PayInfo payInfo) {
		Intent it = new Intent(aty, PayWebActivityV2.class);
		payInfo.isPay = false;
		it.putExtra("payInfo", payInfo);
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		aty.startActivity(it);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_web2);
		registerEvent(PayWebActivityV2.class.getName());
		PayManager.getInstance().initWX(this, "YOUR_WX_APP_ID");
		initIntent(getIntent());
		// initWidget must come before initData, because initData uses the loadingView that
		// initWidget creates.
		initWidget();
		initData();
		initListener();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		initIntent(intent);
		// The reread PayInfo takes effect when the loading view's refresh callback loads the page
		// again.
		loadingView.showLoading();
	}
	
	
	@Override
	public void onBackPressed() {
		// Once a success or error URL has been seen, back closes the activity instead of going
		// back in the web history.
		if (isFinish) {
			goPageByType();
		} else {
			if (webPay.canGoBack()) {
				webPay.goBack();
			} else {
				goPageByType();
			}
		}
	}
	
	private void initIntent(Intent intent) {
		payInfo = (PayInfo) intent.getSerializableExtra("payInfo");
		payInfo.link = ServerUtil.isTestServer(payInfo.link);
		payInfo.resultUrl = ServerUtil.isTestServer(payInfo.resultUrl);
		String resultUrl = null;
		// isPay picks which URL is checked here and which one is loaded later.
		if (payInfo.isPay) {
			resultUrl = payInfo.link;
		} else {
			resultUrl = payInfo.resultUrl; 
		}
		Log.e("x", "pay  result  url    ==    " + resultUrl);
		// Opening directly on a result page triggers the refresh straight away.
		if (resultUrl.startsWith(PayManager.PAY_RESULT_URL)) {
			Log.e("x", "-----------------充值结果页面，刷新相关页面----------------------");
			refresh();
		}
	}
	
	private void refresh() {
		// Only pay type 1 marks anything for refresh. CC resets the listed screens, and EventBus
		// posts a RefreshEvent named by each activity class; other types do nothing.
		switch (payInfo.payType) {
		case 1:
			CC.resetRefreshNoTime(HomepageMeasureUserFragment.class);
			CC.resetRefreshNoTime(HomepageHasOwnerFragment.class);
			CC.resetRefreshNoTime(HomepageNoOwnerFragment.class);
			CC.resetRefreshNoTime(TabActivity.class);
			//刷新合同
			EventBus.getDefault().post(new RefreshEvent(SignActivity.class.getName()));
			CC.resetRefreshNoTime(ConstructionManagerFragment.class);
			CC.resetRefreshNoTime(MeasureHouseFragment.class);
			EventBus.getDefault().post(new RefreshEvent(DecorationContractActivity.class.getName()));
			EventBus.getDefault().post(new RefreshEvent(ForemanScheduleActivity.class.getName()));
			break;
		}
	}
	
	private void goPageByType() {
		// A refresh on close happens only after a success URL.
		if (isSuccess) {
			refresh();
		}
		finish();
	}

	@Override
	public void initWidget() {
		llContainer = (LinearLayout) findViewById(R.id.llContainer);
		ivBack = (ImageView) findViewById(R.id.ivBack);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvClose = (TextView) findViewById(R.id.tvClose);
		pbLoading = (ProgressBar) findViewById(R.id.pbLoading);
		webPay = (WebView) findViewById(R.id.webPay);
		// The refresh callback loads the URL chosen by isPay and attaches CYIO monitoring with
		// wcc, which initWeb sets before the loading view is first shown.
		loadingView = new LoadingView(this, 50, new LoadingView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				webPay.loadUrl(payInfo.isPay 
						? payInfo.link : payInfo.resultUrl);
				CYIO.monitorWebView(webPay, wcc, PayWebActivityV2.this);
			}
		});
	}

	@Override
	public void initListener() {
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		tvClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goPageByType();
			}
		});
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void initData() {
		initWeb();
		loadingView.showLoading();

		if (!HttpUtil.isNetworkConnected(getApplicationContext())) {
			ToastUtil.showLongToast(this, "暂无网络,请稍后再试");
			loadingView.showLoadError();
		}
	}
	

	private void initWeb() {
		// LOLLIPOP允许http 中 含有 https
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Lets an HTTPS page load HTTP resources on Lollipop and later.
			webPay.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		webPay.getSettings().setBuiltInZoomControls(false);
		webPay.getSettings().setJavaScriptEnabled(true);
		webPay.getSettings().setLoadWithOverviewMode(true);
		if (AndroidUtil.hasHoneycomb()) {
			webPay.getSettings().setAllowContentAccess(true);
		}
		webPay.getSettings().setUseWideViewPort(true);
		wcc = new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				// Returning true marks the alert as handled, so no dialog opens while the activity
				// is closing.
				if (isFinishing()) {
					return true;
				} else {
					return super.onJsAlert(view, url, message, result);
				}
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				if (!TextUtils.isEmpty(title)) {
					tvTitle.setText(title);
				}
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// The progress bar is hidden at 100 and shown again for any lower value.
				if (newProgress == 100) {
					pbLoading.setProgress(100);
					pbLoading.setVisibility(View.GONE);
				} else {
					pbLoading.setVisibility(View.VISIBLE);
					pbLoading.setProgress(newProgress);
				}
			}
		};
		webPay.setWebChromeClient(wcc);
		webPay.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The title is set again when the page finishes; onReceivedTitle updates it
				// earlier only for non-empty titles.
				tvTitle.setText(view.getTitle());
				loadingView.dismiss();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Any load error replaces the page with the loading view's error state.
				loadingView.showLoadError();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.e("x", "shouldOverrideUrlLoading   ---------    " + url);
				try {
					// The result prefix triggers a refresh but does not consume the URL, so the
					// checks below still run.
					if (url.startsWith(PayManager.PAY_RESULT_URL)) {
						refresh();
					}
					if (url.startsWith(PayManager.PAY_RESULT_SUCCESS)) {
						isFinish = true;
						isSuccess = true;
						goPageByType();
					}
					if (url.startsWith(PayManager.PAY_RESULT_ERROR)) {
						isFinish = true;
						isSuccess = false;
						goPageByType();
					}
					//开始支付
					if (url.startsWith(PayManager.GO_PAY_LISTEN) && url.indexOf("type=sdk") >= 0) {
						Log.e("x", "url   ---------    " + url);
						params = PayManager.getInstance().spiltParam(
								url.substring(url.indexOf("type=sdk")));
						if ("sdk".equals(params.get("type"))) {
							String way = params.get("way");
							Log.e("x", "way   ---------    " + way);
							if ("10".equals(way)) {//微信支付
								// The result URL drops everything from "&appid" and swaps the
								// listen prefix for the result prefix. For example,
								// listen?order=5&type=sdk&way=10&appid=... becomes
								// result?order=5&type=sdk&way=10.
								String resultUrl = url.substring(0, url.indexOf("&appid")).replace(PayManager.GO_PAY_LISTEN, PayManager.PAY_RESULT_URL);
								String appId = URLDecoder.decode(params.get("appid"), "utf-8");
								String partnerId = URLDecoder.decode(params.get("partnerid"), "utf-8");
								String prepayId = URLDecoder.decode(params.get("prepayid"), "utf-8");
								String nonceStr = URLDecoder.decode(params.get("noncestr"), "utf-8");
								String timeStamp = URLDecoder.decode(params.get("timestamp"), "utf-8");
								String packageVal = URLDecoder.decode(params.get("package"), "utf-8");
								String sign = URLDecoder.decode(params.get("sign"), "utf-8");
								payInfo.resultUrl = resultUrl;
								PayManager.getInstance().wxPay(PayWebActivityV2.this, appId, partnerId, prepayId, nonceStr, timeStamp, packageVal, sign, payInfo);
							} else if ("9".equals(way)) { //支付宝支付
								// The payload handed to aliPay runs from "_input_charset" to the
								// end, decoded as UTF-8. The result URL is cut just before
								// "&_input_charset".
								String payStr = URLDecoder.decode(url.substring(url.indexOf("_input_charset")), "utf-8");
								String resultUrl = url.substring(0, url.indexOf("&_input_charset")).replace(PayManager.GO_PAY_LISTEN, PayManager.PAY_RESULT_URL);
								Log.e("x", "resultUrl     ==    " + resultUrl);
								payInfo.resultUrl = resultUrl;
								PayManager.getInstance().aliPay(PayWebActivityV2.this, payStr, payInfo);
							}
							// Returning true stops the WebView from loading the SDK link itself; a
							// type other than "sdk" falls through to the checks below.
							return true;
						}
					}
				} catch (Exception e) {
					// Any exception while parsing or starting a payment still consumes the URL, so
					// the WebView does not navigate to it.
					e.printStackTrace();
					return true;
				}
				boolean override = false;
				// tel: links open the dialer; the URL is consumed even if no dialer starts, and a
				// toast is shown instead.
				if (url.startsWith("tel:")) {
					Intent it = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
					try {
						PayWebActivityV2.this.startActivity(it);
						override = true;
					} catch (Exception e) {
						ToastUtil.showLongToast(App.getContext(), "电话功能异常");
						override = true;
					}
				}
				// Returning false lets the WebView load every other URL itself.
				return override;
			}
		});
		// Cookies are set only after both clients are installed.
		WebviewUtil.setWebCookie(App.getContext());
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The WebView is detached from its container before being destroyed.
		if(webPay != null){
			llContainer.removeView(webPay);
			webPay.removeAllViews();
			webPay.destroy();
		}
	}

}
