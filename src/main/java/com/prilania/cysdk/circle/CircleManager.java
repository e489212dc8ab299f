/*
 * Singleton that runs the in-app "circle" mode, started from a deep-link intent whose URI carries
 * circleType, userid and circleRoomNumber. init() checks the scheme, resets earlier state, sets
 * the app or web flags and registers this object for activity lifecycle callbacks. Resume
 * callbacks show the tip window (app mode) or the web overlay (web mode), and pause callbacks tear
 * both down. Web mode also opens a WebSocketProxy whose open, error and close runnables report
 * back here. The current activity is held only weakly in actWeakRef, which every UI step checks
 * before use.
 */
package com.prilania.cysdk.circle;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.prilania.cysdk.actions.TraverseViewNode;
import com.prilania.cysdk.appInfo.CheckPermission;
import com.prilania.cysdk.appInfo.PackageHelper;
import com.prilania.cysdk.appInfo.UIHandler;
import com.prilania.cysdk.beans.TagStore;
import com.prilania.cysdk.collection.ActivityLifecycleListener;
import com.prilania.cysdk.collection.CYConfig;
import com.prilania.cysdk.collection.DeviceHelper;
import com.prilania.cysdk.collection.ResultCallback;
import com.prilania.cysdk.collection.RunnableProvider;
import com.prilania.cysdk.collection.ViewAction;
import com.prilania.cysdk.collection.ViewNode;
import com.prilania.cysdk.collection.ViewNodeHelper;
import com.prilania.cysdk.collection.WebSocketProxy;
import com.prilania.cysdk.consts.ConstFile;
import com.prilania.cysdk.utils.AppUtil;
import com.prilania.cysdk.utils.LogUtil;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
public class CircleManager implements Application.ActivityLifecycleCallbacks, RunnableProvider {

	/**
	 * Set by setAppCircle together with isWebCircle, so at most one of the two is true.
	 */
	private boolean isAppCircle;// 是app circle的标志位
	private boolean isWebCircle; // 是h5圈选
	String currentDesc;
	/**
	 * 是否是app圈选的标志位，由get/setAppCircle方法进行设置
	 * isAppCircle && appCircleFlag 时才属于app圈选
	 */
	private boolean appCircleFlag;

	/**
	 * Created lazily by getInstance under the locker monitor.
	 */
	private static CircleManager instance;
	private WeakReference<Activity> actWeakRef = new WeakReference<>(null);
	/**
	 * Not read or written by any method here.
	 */
	private int circleStatus;
	private static final Object locker = new Object();
	private CircleTipWindow circleTipWindow;

	// webSocket 客户端
	private WebSocketProxy webSocketProxy;
	private WebCircle webCircle;
	/**
	 * Raw circleType query value from the deep link; setAppCircle compares it case-insensitively
	 * with "app".
	 */
	private String circleType;
	private String circleRoomNumber;

	/**
	 * Handed to each new WebSocketProxy as its open, error and close callbacks.
	 */
	private Runnable onOpenRunnable = new OnSocketOpenRunnable(this);
	private Runnable onErrorRunnable = new OnSocketErrorRunnable(this);
	private Runnable onCloseRunnable = new OnSocketCloseRunnable(this);
	private String lastEventType;
	private List list;

	// 私有化构造函数

	private CircleManager() {
	}


	public boolean isAppCircleFlagSet()
	{
		return appCircleFlag;
	}

	public boolean isApp() {
		return isAppCircle;
	}

	public boolean isWebCircle()
	{
		return isWebCircle;
	}

	/**
	 * Passing true derives the mode from circleType: "APP" makes isAppCircle true, and any other
	 * value, such as "h5", makes isWebCircle true. Passing false clears both flags.
	 */
	public void setAppCircle(boolean isAppCircle)
	{
		appCircleFlag = isAppCircle;
		if(isAppCircle)
		{
			this.isAppCircle = "app".equalsIgnoreCase(circleType);
			this.isWebCircle = !this.isAppCircle;
		}else {
			this.isAppCircle = false;
			this.isWebCircle = false;
		}
	}

	public Activity getActivity() {
		return actWeakRef.get();
	}

	/**
	 * Double-checked lock: the outer check skips locking once the instance exists, and the inner
	 * check stops two threads that both saw null from each building one.
	 */
	public static CircleManager getInstance() {
		if (instance == null) {
			synchronized (locker) {
				if (instance == null) {
					instance = new CircleManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Does nothing on a null intent, on a URI rejected by checkURlScheme, or on an empty
	 * circleType. The userid parameter is stored before the circleType check, so it is stored even
	 * when no circle starts.
	 */
	public void init(Intent intent, Activity act) {
		if(intent == null) return;
		Uri uri = intent.getData();
		if (!checkURlScheme(uri)) return;
		CircleViewHelper.init();
		AppUtil.hasGetAwakenAppInfo(act);
		PackageHelper.hasGetAwakenAppInfo(act, ConstFile.awakenAppPackName);
		circleType = uri.getQueryParameter("circleType");
		CYConfig.getInstance().setUserId(uri.getQueryParameter("userid"));
		if (TextUtils.isEmpty(circleType)) return;


		if ("app".equals(circleType)) {
			// Clearing the data stops the same URI from starting the circle again when init is
			// called with this intent later.
			intent.setData(null);
			// clearData ends with setAppCircle(false), so it must run before setAppCircle(true) or
			// it would wipe the new flags.
			clearData();
			setAppCircle(true);
			actWeakRef = new WeakReference<>(act);
			reRegisterActLifeListener();
			if (isWebCircle()) {
				circleRoomNumber = uri.getQueryParameter("circleRoomNumber");
				startWebCircle();
			}
			if (PackageHelper.canStartCircle()) {
				startCircleIfApp();
			}
		}
	}

	public CYConfig getCYConfig() {
		return CYConfig.getInstance();
	}

	public void startCircleIfApp() {
		if (isApp()) {
			startAppCircle();
		}
	}

	/**
	 * Unregistering first keeps this object registered once; without it, callbacks could be
	 * delivered twice after repeated calls.
	 */
	private void reRegisterActLifeListener() {
		Application application = (Application) DeviceHelper.getInstance().getApplicationContext();
		application.unregisterActivityLifecycleCallbacks(this);
		application.registerActivityLifecycleCallbacks(this);
	}

	/**
	 * 圈选错误弹框
	 *
	 * @param errorPair
	 */
	public void showErrorDialog(Pair errorPair) {
		String msg = "发生未知错误";
		String title;
		if (isWebCircle()) {
			title = "请重新扫描";
		} else {
			title = "请重新唤醒App";
		}

		// 清除当前圈选
		removeCircle();
		// Maps the error to a message. 422 shows the "error" field from the JSON body in
		// errorPair.second, keeping the generic text if parsing fails. 500 and above shows a
		// server message. 0 is treated as no network and also changes the title.
		int status = (int) errorPair.first;
		if (status == 422) {
			try {
				JSONObject jsonObject = new JSONObject(new String((byte[]) errorPair.second));
				String error = jsonObject.getString("error");
				msg = error;
			} catch (JSONException e) {
			}
		} else if (status >= 500) {
			msg = "服务器错误，请稍后重新扫描二维码";
		} else if (status == 0) {
			msg = "检测不到网络连接，请确保已接入互联网";
			title = "请连接网络";
		}
		Activity act = getActivity();
		// Skips the dialog when the activity is gone or finishing, and ignores BadTokenException
		// if the window is no longer valid.
		if (act != null && !act.isFinishing()) {
			try {
				new AlertDialog.Builder(getActivity()).setTitle(title)
						.setMessage(msg)
						.setPositiveButton("知道了", null)
						.create().show();
			} catch (WindowManager.BadTokenException e) {
			}
		}
	}

	/**
	 * 开始H5圈选
	 */
	private void startWebCircle() {
		if (actWeakRef.get() != null) {
			ChartLoadState chartState = ChartLoadState.getInstance();
			// While the chart is not loaded, only the load task is ensured and no socket is
			// opened, so the web circle does not start on this call.
			if (!chartState.hasLoadChart()) {
				chartState.ensureTaskCreated();
			} else {
				reRegisterActLifeListener();
				webSocketProxy = new WebSocketProxy(circleRoomNumber, onOpenRunnable, onErrorRunnable, onCloseRunnable);
				webSocketProxy.start();
				refreshViewActions();
				showWebCircle();
				webCircle.setContent("正在准备Web圈选……");
				// WebCircleStartedRunnable runs one second after the overlay is shown.
				UIHandler.postRunDelayed(new WebCircleStartedRunnable(this), 1000);
			}
		}
	}

	/**
	 * 开始圈选
	 */
	public void startAppCircle() {
		if (actWeakRef.get() != null) {
			showCircleTipWindow();
			UIHandler.postRunDelayed(new AppCircleStartedRunnable(this), 1000);
		}
	}

	/**
	 * IllegalStateException from show() is swallowed, so a dialog requested at a bad moment in the
	 * fragment manager's state is simply not shown.
	 */
	void showDialog(DialogFragment dialogFragment, String tag) {
		if (actWeakRef.get() != null) {
			try {
				dialogFragment.show(actWeakRef.get().getFragmentManager(), tag);
			} catch (IllegalStateException e) {
			}
		}
	}

	public void circleViewNodeIfApp(List viewNodes, String folder, String attr) {
		if (!isWebCircle() && isApp()) {
			circledViewNode(viewNodes, folder, attr);
		}
	}

	/**
	 * Hides the tip window and opens the edit dialog. It is keyed "<activity name>::attr" and
	 * "<package>::folder", so attr "title" gives "<activity name>::title".
	 */
	public void circledViewNode(List viewNodes, String folder, String attr) {
		if (circleTipWindow != null) {
			circleTipWindow.setVisibility(View.GONE);
		}
		Activity activity = getActivity();
		if (activity != null) {
			EditWindowAq editWindow = new EditWindowAq();
			String activityName = getDeviceHelper().getActivityNameWithPs(activity);
			editWindow.initData(activity, viewNodes, activityName + "::" + attr, "elem", false, getDeviceHelper().getPackageName() + "::" + folder);
			showDialog(editWindow, EditWindowAq.class.getName());
		}
	}

	@SuppressLint("RtlHardcoded")
	public void showCircleTipWindow() {

		LogUtil.i("circleTipWindow", "================================this.actWeakRef.get() != null = " + (this.actWeakRef.get() != null)
                + "------ this.circleTipWindow == null = " + (this.circleTipWindow == null));
		if (actWeakRef.get() != null) {
			if (this.circleTipWindow == null) {
				// Below KITKAT without overlay permission only a toast is shown and no window is
				// created. An existing window is re-initialised instead of rebuilt.
				if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT
                        && !CheckPermission.hasAlertWindowPermission()
						) {
					Toast.makeText(actWeakRef.get(), "请使用 Android 4.4 或更高版本进行圈选", Toast.LENGTH_SHORT).show();
				} else {
					// Built on the application context, not the activity.
					circleTipWindow = new CircleTipWindow(actWeakRef.get().getApplicationContext());
					circleTipWindow.initCircleWindow();
				}
			} else {
				circleTipWindow.initCircleWindow();
			}
		}
	}

	private void showWebCircle() {
		if (webCircle == null) {
			webCircle = new WebCircle(getActivity());
		}
		webCircle.show();
	}

	/**
	 * The tip window's x and y are saved through CYConfig.savePoint before the window is
	 * destroyed, and both windows are nulled so later calls rebuild them.
	 */
	private void removeCircle() {
		if (circleTipWindow != null) {
			WindowManager.LayoutParams lp = (WindowManager.LayoutParams) circleTipWindow.getLayoutParams();
			Point point = new Point();
			point.x = lp.x;
			point.y = lp.y;
			getCYConfig().savePoint(point.x, point.y);
			circleTipWindow.destory();
			circleTipWindow = null;
		}
		if (webCircle != null) {
			webCircle.destory();
			webCircle = null;
		}
	}

	void refreshCircleWindow() {
		if (circleTipWindow != null) {
			circleTipWindow.initCircleWindow();
		}
	}

	/**
	 * 清除圈选信息
	 */
	void clearData() {
		removeCircle();
		if (webSocketProxy != null) {
			webSocketProxy.stop();
			webSocketProxy = null;
		}
		cancelListenerOntouch();
		if (actWeakRef.get() != null) {
			actWeakRef.get().getApplication().unregisterActivityLifecycleCallbacks(this);
		}
		setAppCircle(false);
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		actWeakRef = new WeakReference<>(activity);
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
		actWeakRef = new WeakReference<>(activity);
		getDeviceHelper().weakActivity(activity);
		if (isApp()) {
			// The tip window is shown again only when neither the edit dialog nor the target
			// dialog is attached under its class-name tag.
			if (activity.getFragmentManager().findFragmentByTag(EditWindowAq.class.getName()) == null
					&& activity.getFragmentManager().findFragmentByTag(ShowTargetWindow.class.getName()) == null) {
                showCircleTipWindow();
            }
		} else if (isWebCircle()) {
			refreshViewActions();
			showWebCircle();
			// Removing before posting debounces the page event: quick resumes give a single send
			// 500 ms after the last one.
			UIHandler.removeRunnable(refreshWebRunnable);
			UIHandler.postRunDelayed(refreshWebRunnable, 500);
		}
	}

	Runnable refreshWebRunnable = new SendPageEventRunnable(this);

	@Override
	public void onActivityPaused(Activity activity) {
		// Drops both windows and the activity reference on pause; onActivityResumed restores them
		// for the next activity.
		removeCircle();
		cancelListenerOntouch();
		actWeakRef.clear();
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}

	/**
	 * 遍历 activity:node 刷新树结构
	 */
	void refreshViewActions() {
		Iterator iterator = getActivityLifeListener().getMap().values().iterator();
		while (iterator.hasNext()) {
			ViewAction viewAction = (ViewAction) iterator.next();
			viewAction.getFirstViewHViewGroupByCurView();
		}
		// In socket edit mode, editRefreshRunnable is rescheduled one second after the latest
		// refresh, so a burst of refreshes produces one run.
		if (webSocketProxy != null && webSocketProxy.isInEditMode()) {
			UIHandler.removeRunnable(getRunnable());
			UIHandler.postRunDelayed(getRunnable(), 1000);
		}
	}

	void cancelListenerOntouch() {
		Iterator iterator = getActivityLifeListener().getMap().values().iterator();
		while (iterator.hasNext()) {
			ViewAction viewAction = (ViewAction) iterator.next();
			viewAction.getFirstViewHViewGroupByCurView();
		}
	}

	private ActivityLifecycleListener getActivityLifeListener() {
		return ActivityLifecycleListener.getInstance();
	}

	public void refreshWebCircle() {
		if (isWebCircle())
			refreshViewActions();
	}

	@Override
	public boolean isReady() {
		return true;
	}

	Runnable eventRunnable = new SocketEventRunnable(this);

	@Override
	public Runnable getRunnable() {
		return editRefreshRunnable;
	}

	Runnable editRefreshRunnable = new EditRefreshRunnable(this);
	ResultCallback touchListener = new TouchResultCallback(this);

	// 圈选模式选择窗口
	public void showCircleModeChooseDialog() {
		CircleModeChooserDialog circleModeChooser = new CircleModeChooserDialog();
		showDialog(circleModeChooser, CircleModeChooserDialog.class.getName());
	}

	// 退出整个App
	public void exitApp() {
		Activity act = getActivity();
		if (act != null) {
			act.finish();
		}
		UIHandler.postRunDelayed(new KillProcessRunnable(this), 1000);
	}

	public DeviceHelper getDeviceHelper() {
		return DeviceHelper.getInstance();
	}

	public TagStore getTagStore() {
		return TagStore.getInstance();
	}

	public void setCheckedState(boolean checked) {
		showHistoryArea(checked);
	}

	public void showHistoryArea(boolean checked)
	{
		if (!isAppCircleFlagSet() || !isApp())
			return;
		if (checked) {
			circleTipWindow.setTags(getTagStore().getEventInfos());
		} else {
			circleTipWindow.setTags(null);
		}
		getCYConfig().setIsShowHistoryArea(checked);
		if (actWeakRef.get() != null) {
			ViewNodeHelper.createViewNode(actWeakRef.get().getWindow().getDecorView(), "", traverseViewNode);
		}
	}

	TraverseViewNode viewNodeTraverser = new FindWebViewTraverser(this);

	TraverseViewNode traverseViewNode = new DoH5HistoryCircleArea(this);

	/**
	 * Runs only in app mode with the history area enabled and a tip window present. The view-node
	 * search is debounced to one second after the last call.
	 */
	public void findCurCircleViewNode() {
		if (circleTipWindow != null
				&& isAppCircleFlagSet()
				&& isApp()
				&& getCYConfig().isShowHistoryArea()) {
			circleTipWindow.setTags(getTagStore().getEventInfos());
			UIHandler.removeRunnable(findViewNodeRunnable);
			UIHandler.postRunDelayed(findViewNodeRunnable, 1000);
		}
	}

	Runnable findViewNodeRunnable = new FindCurCirclePosViewRunnable(this);

	/**
	 * Reads the "t" field of the JSON text: "clck" records lastEventType "click", and malformed
	 * JSON is only printed.
	 */
	public void handleWebEvent(String eventType) {
		if (!isAppCircleFlagSet() || !isWebCircle())
			return;
		refreshViewActions();
		try {
			JSONObject jsonObject = new JSONObject(eventType);
			String type = jsonObject.optString("t");
			if ("clck".equals(type)) {
				lastEventType = "click";
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends only while the proxy is open and in edit mode, and cancels any pending eventRunnable
	 * first. "click" carries a description of the node, "touch" a screenshot-update note, and any
	 * other type an empty message.
	 */
	public void sendWebSocketEvent(String eventType, ViewNode viewNode) {
		if (webSocketProxy != null && webSocketProxy.isInEditMode() && webSocketProxy.isOpen()) {
			UIHandler.removeRunnable(eventRunnable);
			String message = "";
			switch (eventType) {
				case "click":
					message = "点击了" + describeViewNode(viewNode);
					break;
				case "touch":
					message = "更新截图";
					break;
			}
			webSocketProxy.sendEvent(eventType, message, list, viewNode);
		}
	}

	private String describeViewNode(ViewNode viewNode) {
		String desc;
		if (viewNode == null) {
			desc = "按钮";
		} else {
			// Reset first so a description left by an earlier call is not reused. For a ViewGroup,
			// MaxTextSizeTraverser is run over the node, and a leaf uses its own viewDesc. Empty
			// results fall back to the generic button label.
			currentDesc = null;
			if (viewNode.mView instanceof ViewGroup) {
				viewNode.setTraverseViewNode(new MaxTextSizeTraverser(this, viewNode));
				viewNode.checkViewNode();
			} else {
				currentDesc = viewNode.viewDesc;
			}
			desc = TextUtils.isEmpty(currentDesc) ? "按钮" : currentDesc;
		}
		return desc;
	}

	public void restartCircle() {
		if (isApp()) {
			startAppCircle();
		} else if (isWebCircle()) {
			startWebCircle();
		}
	}


	/***************************** 升级app相关业务 *********************************************/
	private boolean checkURlScheme(Uri uri) {
		// Accepts only hierarchical URIs whose text starts with ConstFile.URL_SCHAME_PREF followed
		// by a dot.
		return !(uri == null
				|| !uri.isHierarchical()
				|| !uri.toString().startsWith(ConstFile.URL_SCHAME_PREF + "."));
	}

	/**
	 * Reads the START_CIRCLE extra and, if it is true, shows the update dialog and removes the
	 * extra so the prompt is not repeated for this intent.
	 */
	private boolean needUpdateAPP(Intent intent, Activity act) {
		boolean needUpdate = intent.getBooleanExtra("START_CIRCLE", false);
		if (needUpdate) {
			updateSDK(act);
			intent.removeExtra("START_CIRCLE");
		}
		return needUpdate;
	}

	private void updateSDK(Activity act) {
		new AlertDialog.Builder(act).setTitle("更新提醒")
				.setMessage("请更新创研数据中心应用，然后重新开启圈选")
				.setPositiveButton("更新应用", new OpenBrowseAndExitAppListener(this, act))
				.setNegativeButton("取消", null)
				.create().show();
	}

	public CircleTipWindow getCircleTipWindow() {
		return circleTipWindow;
	}

	public WeakReference<Activity> getCurActivityWeakRef() {
		return actWeakRef;
	}
}
