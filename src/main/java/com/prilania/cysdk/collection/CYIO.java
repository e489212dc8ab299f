/*
 * Serves as the SDK's entry point: startTracing builds the single instance once, and that instance
 * sets up config, device data, crash handling and activity lifecycle callbacks, then queues
 * strategy and log upload tasks. Static setters hold the user id, expand text and channel, while
 * instance methods turn custom events into runnables posted on the lifecycle listener's handler.
 * The static isRoutine flag is set only when startTracing creates the instance, and it gates event
 * posting, WebView monitoring and manual upload. startTracing must run before any getInstance
 * call: otherwise getInstance creates an empty instance, later startTracing calls leave it in
 * place, and isRoutine stays false.
 */
package com.prilania.cysdk.collection;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.HandlerThread;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.prilania.cysdk.appInfo.AppHelper;
import com.prilania.cysdk.appInfo.CheckPermission;
import com.prilania.cysdk.beans.ViewTag;
import com.prilania.cysdk.channel.ChannelHelper;
import com.prilania.cysdk.consts.ConstFile;
import com.prilania.cysdk.listener.CrashHandler;
import com.prilania.cysdk.network.ExecutorManager;
import com.prilania.cysdk.runnable.StartLogRunnable;
import com.prilania.cysdk.runnable.UploadHistoryLogRunnable;
import com.prilania.cysdk.runnable.UserDefEventRunnable;
import com.prilania.cysdk.utils.DataDigest;
import com.prilania.cysdk.utils.LogUtil;
import com.prilania.cysdk.utils.NetWorkUtil;
import com.prilania.cysdk.utils.StringUitl;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CYIO {

	/**
	 * Application context; stays null in the instance that getInstance builds before startTracing
	 * has run.
	 */
	private Context mAppCtx;
	private static CYIO instance = null;
	/**
	 * Guards creation of the singleton in both startTracing and getInstance.
	 */
	private static final Object locker = new Object();
	/**
	 * True only when the instance came from startTracing, and false when getInstance created it
	 * first.
	 */
	private static boolean isRoutine ;
	private static String mUid;  
	private static String mExpand;
	private ActivityLifecycleListener activityLifeCycleListener;
	private CrashListener creashListener;
	/**
	 * Returned as is by getActivityStack, so callers read and change this same list.
	 */
	private ArrayList<String> activityHash = new ArrayList<String>();
	/**
	 * Weak, so keeping the helper here does not keep it alive; null until setJsHelperWeakRef runs.
	 */
	public WeakReference<VdsJsHelper> jsHelperWeak;
	
	private CYIO() {
	}

	/**
	 * Config, device data and the lifecycle listener are set up before getStrategy queues its
	 * tasks, and the init status flag is set last, after every earlier step has returned.
	 */
	private CYIO(Context context ,String appid) {
		mAppCtx = context.getApplicationContext();
		CYConfig.initialize(mAppCtx);
		DeviceHelper.init(mAppCtx, appid);
		ActivityLifecycleListener.init(mAppCtx, true);
		/**
		 * 获取当前app策略，上报缓存日志
		 */
		getStrategy();
		CYConfig.sessionId = "";
		LogUtil.i("","=================================CYIO初始化====CYConfig.sessionId "+" 被制空="+"");
		CYConfig.getInstance().setBackGroudProcessTime(-1L);
		CYConfig.getInstance().setIsShowCircleInWindowCenter(false);
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(mAppCtx);
		activityLifeCycleListener = ActivityLifecycleListener.getInstance();
		((Application) mAppCtx).registerActivityLifecycleCallbacks(activityLifeCycleListener);
		HandlerThread tr = new HandlerThread("MessageProcessor", 1);
		tr.start();
		CYConfig.setIsInitSDKStatus(mAppCtx, true);
		
	}
	/**
	 *  获取app的策略
	 */
	private void getStrategy(){
		/**
		 * 先检查网络权限及网络连接
		 */
		if(CheckPermission.HasNetWorkPermission() && NetWorkUtil.isNetworkConnected(mAppCtx)){
			// 先访问线上 策略
			ExecutorManager.add(new GetAppStrategyRun());
			
			// 启动时 上报历史日志
			LogUtil.i("", "========================启动时，上报历史日志 ： pid="+android.os.Process.myPid());
			// Queued after the strategy task, and both are skipped when the permission or
			// connection check fails, while the StartLogRunnable below is queued in every case.
			ExecutorManager.add(new UploadHistoryLogRunnable(true));			
		}
		// 启动一个日志 上传
		ExecutorManager.add(new StartLogRunnable());		
	}
	


	
	//外部app 一定要在application中 初始化
	public static void startTracing(Context context ,String appid){
		// isRoutine turns true when this call creates the instance; a later call leaves it as it
		// was.
		// Runs on every call, outside the lock and before the instance check.
		CheckPermission.init(context);
		synchronized(locker)
		{
			if(instance == null)
			{
				isRoutine = true;
				instance = new CYIO(context , appid);
			}
		}
		
	}

	// 获取单例，未初始化时创建空实例
	public static CYIO getInstance() {
		// Never returns null; an instance made here has no context and leaves isRoutine false, so
		// the event methods stay inactive.
		synchronized (locker) {
			if (instance == null) {
				isRoutine=false;
				instance = new CYIO();
			}
			return instance;
		}
	}
	
	/**
	 * 设置uid
	 */
	public static void setUid(String uidstr){
		LogUtil.i("", "=======================uid="+uidstr);
		mUid = uidstr;
	}
	
	public static void showCYIODebugLog(boolean showSDKLog){
		CYConfig.DEBUG = showSDKLog;
	}

	public static String getUid(){
		// An empty or null uid is reported as a single space rather than as empty.
		return StringUitl.isEmpty(mUid) ? " " : mUid;
	}
	public static boolean isRoutine()
	{
		return isRoutine;
	}
	/**
	 *   忽略该view的点击
	 */
	public static void ignoredView(View view)
	{
		ViewTag viewTag = new ViewTag();
		// tagType 1 marks the view under CY_TAG_KEY so its clicks are ignored; any earlier tag
		// under that key is replaced.
		viewTag.tagType = 1;
		view.setTag(CYConfig.CY_TAG_KEY,viewTag);
	}
	

	public static void setExpand(String expand){
		mExpand = expand;
	}
	public static String getExpand(){
		return mExpand;
	}
	
	//自定义属性
	public void clientBusinessProperty(String propName , String propValue){
		// Wraps one name and value pair as JSON and sends it as event businessProperty, so
		// setEventId's preconditions apply.
		JSONObject obj = new JSONObject();
		try {
			obj.put(propName, propValue);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		setEventId("businessProperty", obj.toString());
	}
	/**
	 * 自定义事件，需在当前Activity存在时调用
	 * @param eventid
	 * @param expand
	 */
	public void setEventId(String eventid , String expand){
		// Silently drops the event unless startTracing made the instance and a current activity
		// exists; an empty eventid is dropped too.
		if(isRoutine() &&  activityLifeCycleListener != null && activityLifeCycleListener.getActivity() != null)
		{
			String page = activityLifeCycleListener.getActivity().getClass().getName();
			if(!StringUitl.isEmpty(eventid))
			{
				if(!StringUitl.isEmpty(expand)){
					try {
						// Parsed only to check the format; the string is passed on, not the parsed
						// object.
						new JSONObject(expand);
					} catch (JSONException e) {
						expand = ""; // 非JSON格式的扩展内容被丢弃
					}
				}
				String url = "";
				if(ConstFile.webAct != null )
				{
					// Matched by hashCode: when the current activity is the recorded web activity,
					// page becomes a digest of the encoded last URL and url carries the raw URL;
					// with no last URL, page is a single space and url stays empty.
					if(activityLifeCycleListener.getActivity().hashCode() == ConstFile.webAct.hashCode())
					{
						if(!StringUitl.isEmpty(ConstFile.lastUrl))
						{
							page = DataDigest.msgDigestMD5(StringUitl.encodeStr(ConstFile.lastUrl));
							url = ConstFile.lastUrl;
						}else
							page =" ";
					}
				}
				// The work runs on the listener's handler; this method only builds and posts the
				// runnable.
				activityLifeCycleListener.getHandler().post(new UserDefEventRunnable(eventid , expand , page , url,activityLifeCycleListener));
			}
		}
	}

	
	/**
	 *  自定义元素 上报
	 */
	public static void addPageElement(String elementType, JSONObject json){
		// An empty type or a null json throws before anything is stored.
		if(StringUitl.isEmpty(elementType)){
			throw new RuntimeException("elementType  cannot be null");
		}
		if(json == null){
			throw new RuntimeException("json  cannot be null");
		}
		try {
			// Adds the type key to the caller's own object, which is then kept in
			// CYConfig.tmpExtend, so later changes by the caller show in the stored object.
			json.put("cy_page_element_type", elementType);
		} catch (JSONException e) {
			LogUtil.e("", "========="+e.getMessage());
	    }
		CYConfig.tmpExtend.add(json);
	}
	

	
	public static void monitorWebView(final WebView webView,
			final WebChromeClient client, Activity activity) {
		// The argument checks run before the init check, so null arguments throw even when the SDK
		// was not started.
		if (webView == null) {
			throw new RuntimeException("webView is null , please init WebView");
		}
		if (activity == null) {
			throw new RuntimeException(
					"activity is null , please init activity");
		}
		WebChromeClient currentWebChrome = null;
		// A null client is replaced by a plain WebChromeClient, so the tag below always holds a
		// client.
		if (client == null) {
			currentWebChrome = new WebChromeClient();
		} else {
			currentWebChrome = client;
		}
		// Without startTracing the WebView is left untouched and only an error is logged.
		if (!isRoutine()) {
			LogUtil.e(
					"",
					"============SDK没有初始化， 请先在Application中初始化SDK");
			return;
		}
		webView.setWebChromeClient(currentWebChrome);
		// Stores the client under CY_WEB_CLIENT_KEY so it can be read back from the WebView.
		webView.setTag(CYConfig.CY_WEB_CLIENT_KEY, currentWebChrome);
		LogUtil.d("CYcenter", "trackWebView: " + webView + " with client " + currentWebChrome);
		VdsManager.initOrUpdate(webView, null, activity);
		return;
	}
	
	public static void monitorWebView(final WebView webView,
			final WebChromeClient client, Fragment fragment) {
		// Same flow as the Activity overload, but the Fragment is passed to VdsManager instead.
		if (webView == null) {
			throw new RuntimeException("webView is null , please init WebView");
		}
		if (fragment == null) {
			throw new RuntimeException(
					"activity is null , please init activity");
		}
		WebChromeClient currentWebChrome = null;
		if (client == null) {
			currentWebChrome = new WebChromeClient();
		} else {
			currentWebChrome = client;
		}
		if (!isRoutine()) {
			LogUtil.e(
					"",
					"============SDK没有初始化， 请先在Application中初始化SDK");
			return;
		}
		webView.setWebChromeClient(currentWebChrome);
		webView.setTag(CYConfig.CY_WEB_CLIENT_KEY, currentWebChrome);
		LogUtil.d("CYcenter", "trackWebView: " + webView + " with client " + currentWebChrome);
		VdsManager.initOrUpdate(webView, null, fragment);
		return;
	}

    //外部app 可主动设置需要处理的app崩溃
	public void setCrashHandler(CrashListener crashListener){
		// Only stores the listener; getCrashListener hands it back.
		this.creashListener = crashListener;
	}
	public CrashListener getCrashListener(){
		return creashListener;
	}
	public Context getApplicationContext(){
		return mAppCtx;
	}
	
	public static boolean hasInitSDK(Context context){
		return CYConfig.hasInitSDK(context);
	}
	public ArrayList<String> getActivityStack() {
		return  activityHash;
	}
	
	
	/**
	 * 通过外部调用 手动调用上报缓存日志
	 */
	public void clear(){
		// Queues an upload of cached logs under the same conditions as setEventId and otherwise
		// does nothing; no rows are deleted here.
		if(isRoutine() &&  activityLifeCycleListener != null && activityLifeCycleListener.getActivity() != null){
			ExecutorManager.add(new UploadHistoryLogRunnable(true));
		}
	}
	
	public WeakReference<VdsJsHelper> getJsHelperWeak(){
		return jsHelperWeak;
	}
	public void setJsHelperWeakRef(VdsJsHelper vdsJSHelper){
		jsHelperWeak = new WeakReference<VdsJsHelper>(vdsJSHelper);
	}
	
	/**
	 *  获取设备 id
	 */
	public static String getDevicesId(){
		return DeviceHelper.getInstance().getDeviceUuid();
	}
	
	
	public static void setChannel(String channel) {
		if (StringUitl.isEmpty(channel)) {
			return;
		}
		CYConfig.getInstance().setChannel(channel);
	}

	// 渠道号优先取 meta-data，其次取 apk 中的渠道信息，最后用默认值
	public static void doChannel(Application app, String defaultname) {
		// Sources are tried in this order: the manifest meta-data key, then the channel read from
		// the installed APK file, then defaultname.
		String packExtralInfo = valueInBundle(AppHelper.getAppMetaData(app.getApplicationContext()), "com.cyio.android.CYConfig.Channel");
		if (StringUitl.isEmpty(packExtralInfo)) {
			String apkPath = app.getApplicationInfo().sourceDir;
			File apkFile = new File(apkPath);
			String tmpchannel = ChannelHelper.getChannel(apkFile);
			if (!StringUitl.isEmpty(tmpchannel)) {
				// A value such as "channel=store1" yields "store1"; one with no value after '='
				// gets the default name.
				if (tmpchannel.contains("channel") && tmpchannel.split("=").length > 1) {
					packExtralInfo = tmpchannel.split("=")[1];
				}else{
					packExtralInfo = defaultname;
				}
			}else{
				packExtralInfo = defaultname;
			}
		}
		// setChannel ignores empty values, so an empty defaultname leaves the stored channel
		// unchanged.
		setChannel(packExtralInfo);
	}
	private static String valueInBundle(Bundle bundle, String key) {
		// Non-string meta-data is converted with String.valueOf, so an integer 5 becomes "5"; a
		// missing key gives null.
		Object value = bundle.get(key);
		return value != null ? String.valueOf(value) : null;
	}
	
}
