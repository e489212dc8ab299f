/*
 * Hooks a WebView: it installs itself as the WebView's WebChromeClient, sends each callback on to
 * a delegate client, and injects a JavaScript SDK into every page it loads. The constructor keeps
 * a weak reference to the view and enables JavaScript and DOM storage. It also exposes VdsBridge
 * to page scripts as cycenter_bridge and picks the delegate through updateWebClient. During
 * loading, onProgressChanged injects the script once per load; when progress reaches 100 on a new
 * page it calls onPageChange. onPageChange queues page-change log tasks and, one second later,
 * sends app options to the page through initJsOption. update and run re-hook a view after a delay.
 * The page-tracking flow shares the static state in ConstFile (lastUrl, webAct,
 * webActPageHasSendLog) with the native activity lifecycle listener.
 */
package com.prilania.cysdk.collection;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

import com.prilania.cysdk.appInfo.AppHelper;
import com.prilania.cysdk.appInfo.UIHandler;
import com.prilania.cysdk.beans.H5Page;
import com.prilania.cysdk.circle.CircleManager;
import com.prilania.cysdk.consts.ConstFile;
import com.prilania.cysdk.listener.ActivityPageListener;
import com.prilania.cysdk.network.ExecutorManager;
import com.prilania.cysdk.runnable.H5PageChangeLogRunnable;
import com.prilania.cysdk.utils.AppUtil;
import com.prilania.cysdk.utils.FileUtils;
import com.prilania.cysdk.utils.LogUtil;
import com.prilania.cysdk.utils.StringUitl;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WebView JavaScript 自定义事件插件
 *
 */
public class VdsJsHelper extends WebChromeClient implements Runnable {
	private static boolean hasDownloadVdsJs = false;
	/**
	 * Holds the tagged client when it is not a WebChromeClient instance but
	 * SlideViewHelper.ObjectIsWebChromeClient accepts it.
	 */
	private Object webChromClient;
	private Object pendingObject;
	/**
	 * Delegate that receives the forwarded callbacks; updateWebClient makes it non-null while the
	 * view is still alive.
	 */
	private WebChromeClient webChrome;
	/**
	 * Hash of the view seen by the last non-null update, used to tell when a different view
	 * instance arrives.
	 */
	private int hashCode;
	private ViewNode viewNode;
	/**
	 * Cache of the script read from the local file; empty means not read yet.
	 */
	private String cy_js_Content = "";
	private final int hookDelayMs = 1000;
	/**
	 * When true, the next update schedules run and sets this back to false.
	 */
	private boolean isLoadJsSDK = false;
	/**
	 * Gates the impression call in update; only true lets a focus change or a new view trigger
	 * impressAllElements.
	 */
	private boolean returnedData = false;
	private WeakReference<View> viewWeakRef;
	private boolean hasInitJsOption = false;
	private long firstTime;
	private String actName;
	/**
	 * Only the first initJsOption call sends the activity name and a timestamp.
	 */
	private boolean isFirstInitJs = true;
	/**
	 * URL seen at the last progress callback of 80 or more; a different URL at 100 counts as a
	 * page change.
	 */
	private String curUrl;
	/**
	 * Limits injection to once per load; it is cleared when a page change is detected so the next
	 * page gets the script again.
	 */
	private boolean hasDyncInjectJs = false;
	/**
	 * Blocks repeated page-change handling while set; onPageChange clears it only in its logging
	 * branch, so it stays set after the closing branch or an empty URL.
	 */
	private boolean h5HasChange = false;

	/**
	 * The weak reference must be assigned before init, because init calls updateWebClient, which
	 * reads viewWeakRef.
	 */
	public VdsJsHelper(View view) {
		viewWeakRef = new WeakReference<>(view);
		init(view);
	}

	public boolean isReturnedData() {
		return returnedData;
	}

	public WebChromeClient getWebChrome() {
		return this.webChrome;
	}

	public WeakReference<View> getWeakRef() {
		return viewWeakRef;
	}

	public ViewNode getViewNode() {
		return viewNode;
	}

	/**
	 * A null node clears viewNode but still re-installs the chrome client. On the first non-null
	 * call this.viewNode is still null, so forceUpdate is true and run is posted 1000 ms later.
	 * Later calls instead request impressions, and only once returnedData is true and either the
	 * window focus changed or the view hash differs from the last one.
	 */
	public void update(ViewNode viewNode, boolean onWindowFocusChanged) {
		if (viewNode == null) {
			this.viewNode = null;
		} else {
			actName = DeviceHelper.getInstance().getActivityName();
			// A null activity name returns before viewNode, hashCode or the chrome client are
			// touched.
			if(actName == null || viewNode == null) return;
			
			// Must be computed before this.viewNode is overwritten on the next line.
			boolean forceUpdate = this.viewNode == null;
			
			this.viewNode = viewNode.createViewNode();
			final int hashCode = viewNode.mView.hashCode();
			viewWeakRef = new WeakReference<>(viewNode.mView);
			
			if (isLoadJsSDK || forceUpdate) {
				isLoadJsSDK = false;
				// Removing the pending run first means several updates within the delay produce a
				// single run.
				viewNode.mView.removeCallbacks(this);
				viewNode.mView.postDelayed(this, hookDelayMs);
				LogUtil.d("VdsJsHelper", "update: hook WebView after " + hookDelayMs + "ms");
			} else if (returnedData && (onWindowFocusChanged || hashCode != this.hashCode)) {
				LogUtil.d("VdsJsHelper", "update: " + "get impression from WebView " + viewNode.mView);
				AppHelper.callJSCircle(viewNode.mView,"cycenter_bridge.impressAllElements",true);
			}
			// Stored after the comparison above, so the next call compares against this view.
			this.hashCode = hashCode;
		}
		this.updateWebClient();
	}

	/**
	 * Prefers the injection script from VdsManager. If that is empty, it builds a javascript: URL
	 * from the SDK content. Views that are not WebViews get nothing, and exceptions are printed
	 * rather than thrown.
	 */
	@Override
	public void run() {
		String js = "";
		LogUtil.i("VdsJsHelper","====================run----------------------");
		View view = viewWeakRef.get();
		if (view != null) {
			try {
				boolean isapp = CircleManager.getInstance().isApp();
				js =  VdsManager.getInstance().getInjectJs();
				LogUtil.i("VdsJsHelper","====================run---------------------js===="+js+"----------isapp = "+isapp);
				if (view instanceof WebView) {
					WebView webview = (WebView) view;
					if(StringUitl.isEmpty(js)) js = "javascript:" + this.getJsContent(((WebView)view).getContext());

					webview.loadUrl(js);
					LogUtil.i("VdsJsHelper","====================run------动态注入js---------------this.getJsContent(webview.getContext())=" + js);
				} else if (SlideViewHelper.viewIsWebView(view)) {
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			LogUtil.d("VdsJsHelper", "======================null WebView, hook cancelled");
		}
	}




	/**
	 *
	 * @param ctx activity context
	 * @return js内容，优先从本地文件读取，读取失败时从Assets读取
	 */
	@TargetApi(11)
	private String getJsContent(Context ctx) {
		// Returns the cached file content, so the file is read at most once after a successful
		// read.
		if (!TextUtils.isEmpty(cy_js_Content)) {
			return cy_js_Content;
		}
		FileInputStream in = null;
		try {
			String mPath = getJsSDKPath(ctx);
			in = new FileInputStream(mPath);
			ByteArrayOutputStream sb = new ByteArrayOutputStream(19200);
			byte[] buf = new byte[4096];
			int length;
			// Reads in 4096-byte chunks until read returns -1; the buffer starts at 19200 bytes
			// but grows as needed.
			while((length = in.read(buf)) > 0) {
				sb.write(buf, 0, length);
			}
			// toString decodes the bytes with the platform default charset.
			cy_js_Content = sb.toString();
			LogUtil.i("","=================================从文件里面读取出来的js内容："+cy_js_Content);
			return cy_js_Content;
		} catch (IOException e) {
			//本地的SDK读取失败，再去Assets文件里面获取
			String assetJs = FileUtils.getAssertFile(ctx, "crawler.mobile.min.js");
			LogUtil.i("","================================从Assets中读取的js = " + assetJs);
			return assetJs;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Runs DownloadVdsJsTask on the shared thread pool, passing the same path that getJsContent
	 * reads from.
	 */
	@TargetApi(11)
	private void downloadVdsJsSDK(Context context) {
		DownloadVdsJsTask task = new DownloadVdsJsTask(this);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				new String[] { getJsSDKPath(context) });
	}

	/**
	 * File name under the SDK root directory, for example root + "/cycenter_bridge.min.js".
	 */
	private String getJsSDKPath(Context context) {
		return FileUtils.getRootPath(context) + "/"
				+ "cycenter_bridge.min.js";
	}

	/**
	 * A later updateWebClient replaces this delegate if the view's tag holds a client.
	 */
	public void setClient(WebChromeClient webclient) {
		this.webChrome = webclient;
	}

	/**
	 * JavaScript must be enabled for the injected SDK to run, and the page script reaches
	 * VdsBridge through the name cycenter_bridge.
	 */
	@SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
	private void init(View view) {
		actName = DeviceHelper.getInstance().getActivityName();
		
		updateWebClient();
		if (view instanceof WebView) {
			WebView webview = (WebView) view;
			webview.getSettings().setJavaScriptEnabled(true);
			webview.getSettings().setDomStorageEnabled(true);
			webview.addJavascriptInterface(new VdsBridge(this),
					"cycenter_bridge");
		} else if (SlideViewHelper.viewIsWebView(view)) {
		}
	}

	/**
	 * 初始化客户端动态配置项目
	 */
	public void initJsOption(View view) {
		JSONObject data = new JSONObject();
		try {
			data.put("a", DeviceHelper.getInstance().getAppid());
			data.put("b", AppUtil.getVersionName());
			data.put("c", CYConfig.getInstance().getChannel());
			data.put("d", CYIO.getUid());
			data.put("e",DeviceHelper.getInstance().getDeviceUuid());
			data.put("g", "Android");

			//通知H5使用的session
			if (ConstFile.needRetryInitJsOption) {
				data.put("s2", CYConfig.sessionId);
			} else {
				data.put("s2", CYConfig.last_session_id);
			}

			if (isFirstInitJs) {
				data.put("p", actName);
				data.put("t", System.currentTimeMillis());
				isFirstInitJs = false;
			} else {
				data.put("p", "");
				data.put("t", "");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		LogUtil.i("","================getAppOptions===========getAppOptions="+data.toString());
		AppHelper.callJSCircle(view,"webviewJSbridge.getAppOptions",data);
		hasInitJsOption = true;
	}
	
	/**
	 * Re-installs this class as the chrome client on every call, so the hook is kept after the
	 * view changes. A client stored under CYConfig.CY_WEB_CLIENT_KEY replaces the delegate. With
	 * no tag, an existing delegate is kept, and a plain WebChromeClient is created only when none
	 * exists.
	 */
	private void updateWebClient() {
		View view = viewWeakRef.get();
		if (view != null) {
			boolean isReplace = true;
			if (view instanceof WebView) {
				WebView webview = (WebView) view;
				webview.setWebChromeClient(this);
			} else if (SlideViewHelper.viewIsWebView(view)) {
			}
			Object webClient = view.getTag(CYConfig.CY_WEB_CLIENT_KEY);
			if (webClient != null) {
				if (webClient instanceof WebChromeClient) {
					this.webChrome = (WebChromeClient) webClient;
				} else if (SlideViewHelper.ObjectIsWebChromeClient(webClient)) {
					this.webChromClient = webClient;
				}
			}
			if (isReplace) {
				this.webChrome = this.webChrome == null ? new WebChromeClient() : this.webChrome;
			}
		}
	}

	/**
	 * Cancels any run posted by update, because injection now happens from the progress callbacks.
	 * Example: a load reports progress 10, so the script is injected and hasDyncInjectJs becomes
	 * true. At 100, if lastUrl is empty, or the URL is non-empty and differs from curUrl, and no
	 * change is pending, then hasDyncInjectJs is reset and onPageChange runs. curUrl is updated
	 * afterwards.
	 */
	@Override
	public void onProgressChanged(WebView webview, int progress) {
		webview.removeCallbacks(this);
		String url = webview.getUrl();

		//当加载进度大于等于1，并且hasDyncInjectJs为false，并且url不为空时，则注入js文件
		if(progress >= 1 && !hasDyncInjectJs && url != null) {
			hasDyncInjectJs = true;
			this.dynamicInject(webview);
		}

		if(progress >= 80) {
			boolean isAct = StringUitl.isEmpty(ConstFile.lastUrl);
			LogUtil.i("onPageChange", "=======================progress = " + progress + "-------url = " + url + "------curUrl = " +
					curUrl + "====ConstFile.lastUrl = " + ConstFile.lastUrl +"------isAct = " + isAct);

			if((!isAct && progress == 100 && !StringUitl.isEmpty(url) &&
					!url.equals(curUrl) && !h5HasChange) || (isAct && progress == 100 && !h5HasChange)) {
				hasDyncInjectJs = false;
				h5HasChange = true;
				this.onPageChange(webview, url);
			}
			curUrl = url;
		}

		// Forwarded last, so the delegate sees every progress value after this class has handled
		// it.
		webChrome.onProgressChanged(webview, progress);
	}

	/**
	 * 页面切换时提交页面跳转日志
	 *
	 * @param webview
	 * @param url 新页面地址
	 */
	private void onPageChange(final WebView webview, final String url) {
		if(!StringUitl.isEmpty(url)) {
			String lasturl;
			boolean isAct = StringUitl.isEmpty(ConstFile.lastUrl);
			if (isAct) {
				lasturl = ActivityLifecycleListener.getInstance().getActivity().getClass().getName();
			} else {
				lasturl = ConstFile.lastUrl;
			}

			if(ConstFile.webAct == null && isAct) {
				LogUtil.i("onPageChange", "=======================页面关闭的时候  重复打印h5页面日志   制空上一个页面地址");
				//制空上一次地址
				ConstFile.lastUrl = "";
				H5Page tmp_h5page = CYConfig.getInstance().getH5age();
				tmp_h5page.lastTime = "";
				tmp_h5page.lastUrl = "";

				//取消原生回调
				ActivityLifecycleListener.getInstance().setActPageListener(null);
			} else {
				LogUtil.i("onPageChange","=======================pagechange--- lasturl = " + lasturl + " ---- to page == " + url + "=====ConstFile.lastUrl = "
						+ ConstFile.lastUrl + "--------------isAct = " + isAct + "--------------ConstFile.webActPageHasSendLog =" +
						ConstFile.webActPageHasSendLog);

				final String tmp_lastUrl = lasturl;

				//从原生页面进入H5
				if(isAct) {
					// The native page log was already sent, so the native-to-H5 log is queued at
					// once and the flag is consumed.
					if(ConstFile.webActPageHasSendLog) {
						LogUtil.i("","==================================原生页面先与H5加载 ， 直接打印原生到h5日志 ----ConstFile.lastUrl = " + ConstFile.lastUrl);
						ExecutorManager.add(new H5PageChangeLogRunnable(tmp_lastUrl, url, isAct));
						ConstFile.lastUrl = url;
						LogUtil.i("","==================================H5日志打印完毕 ， 给ConstFile.lastUrl 赋值 = " + ConstFile.lastUrl);
						ConstFile.webActPageHasSendLog = false;

					} else {
						// lastUrl is set now, but the log waits for the listener callback fired
						// once the native page log finishes, so the two logs keep their order.
						ConstFile.lastUrl = url;
						LogUtil.i("","==================================原生到原生日志打印完毕  ， 打印原生到H5 ， 给ConstFile.lastUrl 赋值 = " + ConstFile.lastUrl);
						//等原生日志打印完后再打印原生到H5的日志
						ActivityLifecycleListener.getInstance().setActPageListener(new ActivityPageListener() {
							@Override
							public void onActivityPageSendEnd() {
								LogUtil.i("","==================================H5加载先与原生，回调后打印原生到h5日志 ----ConstFile.lastUrl = " + ConstFile.lastUrl);
								ExecutorManager.add(new H5PageChangeLogRunnable(tmp_lastUrl, url, isAct));
							}
						});
					}

				} else {
					//延迟50ms打印H5到H5的日志
					webview.postDelayed(new Runnable() {
						@Override
						public void run() {
							LogUtil.i("","==================================h5 - h5 页面之间的日志打印 ----ConstFile.lastUrl = " + ConstFile.lastUrl);
							ExecutorManager.add(new H5PageChangeLogRunnable(tmp_lastUrl, url, isAct));
							//H5日志提交后再修改 ConstFile.lastUrl
							ConstFile.lastUrl = url;
							LogUtil.i("","==================================H5到H5 日志打印完毕 ， 给ConstFile.lastUrl 赋值 = " + ConstFile.lastUrl);

						}
					}, 50);

				}
				//1秒后重新下发客户端配置
				webview.postDelayed(new Runnable() {
					@Override
					public void run() {
						initJsOption(webview);
					}
				}, 1000);
				h5HasChange = false;
			}
		}
	}

	/**
	 * 以JS-SDK 方式 动态注入js文件
	 * @param webview
	 */
	private void dynamicInject(WebView webview) {

		String js = getJsContent(webview.getContext());

		//初始化appid和是否测试环境
		String init_init = "(function () {var _ejs = _ejs || [];window._ejs = _ejs;_ejs.push([\"appId\", \""+ DeviceHelper.getInstance().getAppid() + "\"]);" +
				"  _ejs.push([\"env\",  " + CYConfig.isTest +"]);  _ejs.push([\"platform\",\"client\"]); })(); ";

		String jssdk = "var script = document.createElement('script');" +
				"script.type = 'text/javascript';" +
				"script.text =  " + init_init + js + "document.getElementsByTagName('head')[0].appendChild(script);";
		LogUtil.i("","=====================动态注入js===" + jssdk);
		webview.loadUrl("javascript:" + jssdk);
	}

	/**
	 * Like the overrides below, this passes the callback to webChrome and returns the delegate's
	 * result, so the app's own client keeps its behavior.
	 */
	@Override
	public boolean onJsAlert(WebView view, String url, String message,
			JsResult result) {
		return webChrome.onJsAlert(view, url, message, result);
	}

	@Override
	public boolean onJsTimeout() {
		return webChrome.onJsTimeout();
	}

	@Override
	@TargetApi(8)
	public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
		return webChrome.onConsoleMessage(consoleMessage);
	}

	@Override
	public boolean onCreateWindow(WebView view, boolean isDialog,
			boolean isUserGesture, Message resultMsg) {
		return webChrome.onCreateWindow(view, isDialog, isUserGesture,
				resultMsg);
	}

	@Override
	public boolean onJsBeforeUnload(WebView view, String url, String message,
			JsResult result) {
		return webChrome.onJsBeforeUnload(view, url, message, result);
	}

	@Override
	public boolean onJsConfirm(WebView view, String url, String message,
			JsResult result) {
		return webChrome.onJsConfirm(view, url, message, result);
	}

	@Override
	public boolean onJsPrompt(WebView view, String url, String message,
			String defaultValue, JsPromptResult result) {
		return webChrome.onJsPrompt(view, url, message, defaultValue, result);
	}

	@Override
	public void onCloseWindow(WebView window) {
		webChrome.onCloseWindow(window);
	}

	@Override
	public void onGeolocationPermissionsHidePrompt() {
		webChrome.onGeolocationPermissionsHidePrompt();
	}

	@Override
	public void onGeolocationPermissionsShowPrompt(String origin,
			GeolocationPermissions.Callback callback) {
		webChrome.onGeolocationPermissionsShowPrompt(origin, callback);
	}

	@Override
	public void onHideCustomView() {
		webChrome.onHideCustomView();
	}

	@Override
	public void onReceivedIcon(WebView view, Bitmap icon) {
		webChrome.onReceivedIcon(view, icon);
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		webChrome.onReceivedTitle(view, title);
	}

	@Override
	public void onReceivedTouchIconUrl(WebView view, String url,
			boolean precomposed) {
		webChrome.onReceivedTouchIconUrl(view, url, precomposed);
	}

	@Override
	public void onRequestFocus(WebView view) {
		webChrome.onRequestFocus(view);
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		webChrome.onShowCustomView(view, callback);
	}

	@TargetApi(14)
	@Override
	public void onShowCustomView(View view, int requestedOrientation,
			CustomViewCallback callback) {
		webChrome.onShowCustomView(view, requestedOrientation, callback);
	}

	@Override
	public void onConsoleMessage(String message, int lineNumber, String sourceID) {
		webChrome.onConsoleMessage(message, lineNumber, sourceID);
	}

	@Override
	public void onExceededDatabaseQuota(String url, String databaseIdentifier,
			long quota, long estimatedDatabaseSize, long totalQuota,
			WebStorage.QuotaUpdater quotaUpdater) {
		webChrome.onExceededDatabaseQuota(url, databaseIdentifier, quota,
				estimatedDatabaseSize, totalQuota, quotaUpdater);
	}

	@Override
	public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota,
			WebStorage.QuotaUpdater quotaUpdater) {
		webChrome.onReachedMaxAppCacheSize(spaceNeeded, totalUsedQuota,
				quotaUpdater);
	}

	/**
	 * This older file-chooser signature is not part of WebChromeClient's public API, so it is
	 * found by reflection. getDeclaredMethod searches only the delegate's own class, not its
	 * superclasses. On any failure the callback receives null so the page does not wait for an
	 * answer.
	 */
	public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType,
			String capture) {
		try {
			Class<? extends WebChromeClient> cls = webChrome.getClass();
			Method method = cls.getDeclaredMethod("openFileChooser",
					new Class[] { ValueCallback.class, String.class,
							String.class });
			method.invoke(webChrome, uploadFile, acceptType, capture);
		} catch (Exception e) {
			e.printStackTrace();
			uploadFile.onReceiveValue(null);
		}
	}

	/**
	 * On failure the error is only printed and uploadFile is never answered.
	 */
	public void openFileChooser(ValueCallback<?> uploadFile,
			String acceptType) {
		try {
			Class<? extends WebChromeClient> cls = webChrome.getClass();
			Method method = cls.getDeclaredMethod("openFileChooser",
					new Class[] { ValueCallback.class, String.class });
			method.invoke(webChrome, uploadFile, acceptType);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void openFileChooser(ValueCallback<?> uploadFile) {
		try {
			Class<? extends WebChromeClient> cls = webChrome.getClass();
			Method method = cls.getDeclaredMethod("openFileChooser",
					new Class[] { ValueCallback.class });
			method.invoke(webChrome, uploadFile);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * On API 21 and later the platform calls this instead of openFileChooser.
	 */
	@Override
	@TargetApi(21)
	public boolean onShowFileChooser(WebView webView,
			ValueCallback<Uri[]> filePathCallback,
			WebChromeClient.FileChooserParams fileChooserParams) {
		return webChrome.onShowFileChooser(webView, filePathCallback,
				fileChooserParams);
	}

	@Override
	@TargetApi(21)
	public void onPermissionRequest(PermissionRequest request) {
		webChrome.onPermissionRequest(request);
	}

	@Override
	@TargetApi(21)
	public void onPermissionRequestCanceled(PermissionRequest request) {
		webChrome.onPermissionRequestCanceled(request);
	}

	/**
	 * Page JavaScript calls these methods on a WebView background thread, so UI work is posted
	 * through UIHandler.postRun.
	 */
	class VdsBridge {

		public VdsJsHelper helper;

		private VdsBridge(VdsJsHelper help) {
			helper = help;
		}

		/**
		 * 显示H5元素提示
		 *
		 * @param str 元素信息
		 */
		@JavascriptInterface
		public void hoverNodes(String str) {
			LogUtil.i("","==========================hoverNodes=paramString = " + str);
			//显示tip
			UIHandler.postRun(new ShowH5TipWinThread(str));
		}

		/**
		 * 圈选H5元素事件回调
		 *
		 * @param paramString 元素信息
		 */
		@JavascriptInterface
		public void saveEvent(String paramString) {
			LogUtil.i("","==========================saveEvent=paramString = " + paramString);
			UIHandler.postRun(new CircleH5EleThread(paramString, this));
		}

		@JavascriptInterface
		public void openImage(int i, String str) {
			LogUtil.i("openImage", "=====================openImageopenImageopenImageopenImage------" + str);
		}

		/**
		 * 页面切换回调
		 */
		@JavascriptInterface
		public void pageChange(String paramString) {
		}

		private void doPageChange(String str) {
			LogUtil.i("", "==========================pageChange=paramString = " + str);
			if (!StringUitl.isEmpty(str)) {
				try {
					JSONObject jObject = new JSONObject(str);
					if (jObject.has("p")) {
					}
					jObject.has("t");
				} catch (JSONException e) {
					e.printStackTrace();
					LogUtil.e("", "==========================pageChange=异常信息 = " + e.getMessage());
				}
			}

		}
	}
}
