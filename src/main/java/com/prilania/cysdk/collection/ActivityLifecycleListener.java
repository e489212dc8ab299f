/*
 * Tracks the app's activities through Application lifecycle callbacks and turns them into page,
 * view and touch events. One instance is created by init and reached through getInstance. The
 * constructor starts a HandlerThread, whose handler receives every event through obtainMessage,
 * and registers screen and network listeners. onActivityResumed records the current activity,
 * sends a page event and wraps the decor view. findViewNode later walks all decor views, keeps one
 * ViewAction per view in a weak-keyed map and queues their touch events. Most callbacks return
 * early until CYIO.isRoutine() is true, and destroying the last tracked activity releases the
 * receivers.
 */
package com.prilania.cysdk.collection;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.prilania.cysdk.actions.ActionEvent;
import com.prilania.cysdk.actions.ActionStruct;
import com.prilania.cysdk.actions.BaseEvent;
import com.prilania.cysdk.actions.GeneratePageEvent;
import com.prilania.cysdk.actions.TouchEvent;
import com.prilania.cysdk.actions.VPAEvent;
import com.prilania.cysdk.ads.CYAds;
import com.prilania.cysdk.appInfo.DecorViewHelper;
import com.prilania.cysdk.appInfo.UIHandler;
import com.prilania.cysdk.beans.ActivityPage;
import com.prilania.cysdk.beans.ViewTag;
import com.prilania.cysdk.circle.CircleManager;
import com.prilania.cysdk.consts.ConstFile;
import com.prilania.cysdk.listener.ActivityPageListener;
import com.prilania.cysdk.network.ExecutorManager;
import com.prilania.cysdk.receive.WifiBroadcastReceiver;
import com.prilania.cysdk.runnable.BackgroundProcessRunnable;
import com.prilania.cysdk.runnable.ForegroundProcessRunnable;
import com.prilania.cysdk.runnable.PageChangeLogRunnable;
import com.prilania.cysdk.runnable.PageDestoryLogRunnable;
import com.prilania.cysdk.runnable.RefreshOnBackgroundOrLockScreenRunnable;
import com.prilania.cysdk.runnable.ScreenStateRunnable;
import com.prilania.cysdk.runnable.UpdateSDKInitStatusRunnable;
import com.prilania.cysdk.runnable.UploadH5LogRunnable;
import com.prilania.cysdk.utils.AppUtil;
import com.prilania.cysdk.utils.LogUtil;
import com.prilania.cysdk.utils.StringUitl;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * 事件监听到activity的生命周期
 */
public class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {

    /**
     * Set once by init while holding locker; getInstance returns null until then.
     */
    private static ActivityLifecycleListener instance;

    /**
     * Views are held weakly so they can still be collected. The map is emptied on each new resume,
     * stripped of dead keys by clear(), and searched by view identity in getViewAction.
     */
    private Map<WeakReference<View>, ViewAction> map;

    private ScreenObserver mScreenObserver;

    private WifiBroadcastReceiver mBroadCastRece;

    private Context mCtx;

    /**
     * Page timestamp, set on resume or when the circle-mode page log is sent; page and action
     * events reuse it so they share one time.
     */
    private long curTime;

    /**
     * Becomes true only when onActivityCreated finds no resolution stored yet and reads it; it is
     * then copied into the config's start flag.
     */
    private boolean hasStartApp;

    private boolean isCurRunningForeground;

    /**
     * True only from the first resume, when the page count is -1, until the next resume.
     */
    private boolean isStartApp;

    /**
     * 是否抓取信息
     */
    private boolean mIsObtainMsg;

    private WeakReference<Activity> mActWeak;
    private Activity mCurActivity;

    private Handler mHandler;

    private static String TAG = ActivityLifecycleListener.class.getSimpleName();

    private static Object locker = new Object();

    private IntentFilter wifiFilter;

    private CYConfig mCyconfig;

    /**
     * Hash of the resumed activity's decor view, or -1 after a pause; root-path lookup gives the
     * view with this hash the default root path.
     */
    private int decorViewHashCode;

    private ActivityPageListener actPageListener;

    /**
     * Changed before the readiness check in both onActivityStarted and onActivityStopped, so the
     * count stays balanced even before the SDK is ready; zero means background.
     */
    private int refActCount = 0;// 引用的对象的数量

    private String mActName;// activity 页面路由名

    /**
     * Set only by sendLogWhenShowCircleModeChooserDialog; null means no page log has been sent yet
     * for action events.
     */
    private String curPageName;// 当前页面

    /**
     * Events are processed on the HandlerThread through UploadLogHandler, off the main thread.
     * Failures while registering the receivers are logged and ignored, so construction still
     * finishes, and the init-status runnable runs there 3000 ms later.
     */
    private ActivityLifecycleListener(Context ctx, boolean isObtainMsg) {
        map = new ConcurrentHashMap<>();
        mBroadCastRece = new WifiBroadcastReceiver();
        hasStartApp = false;
        isStartApp = false;
        mCtx = ctx;
        HandlerThread thread = new HandlerThread("CYIO.MessageProcessor", 1);
        thread.start();
        mHandler = new UploadLogHandler(thread.getLooper(), this);
        mIsObtainMsg = isObtainMsg;
        mCyconfig = CYConfig.getInstance();
        // Starts out empty so mActWeak.get() returns null until an activity resumes.
        mActWeak = new WeakReference<Activity>(null);

        UIHandler.createHandlerOnThread(Looper.getMainLooper());
        try {
            registerReceiver(ctx);
        } catch (Exception e) {
            LogUtil.e("", "==============注册锁屏监听出现异常", e);
        }

        mHandler.postDelayed(new UpdateSDKInitStatusRunnable(), 3000);
    }

    public CYConfig getCyConfig() {
        return mCyconfig;
    }

    public WeakReference<Activity> getActivityWeakRef() {
        return mActWeak;
    }

    public static ActivityLifecycleListener getInstance() {
        return instance;
    }

    /**
     * 初始化该实例对象
     *
     * @param ctx         上下文
     * @param isObtainMsg 是否上传信息标志
     */
    public static void init(Context ctx, boolean isObtainMsg) {
        // The check and the creation both happen inside locker, so concurrent calls create one
        // instance; later calls have no effect and their arguments are ignored.
        synchronized (locker) {
            if (instance == null) {
                instance = new ActivityLifecycleListener(ctx, isObtainMsg);
            }
        }
    }

    public Map getMap() {
        return map;
    }

    public Handler getHandler() {
        return mHandler;
    }

    /**
     * 读取屏幕分辨率并保存到配置中
     *
     * @param act 上下文
     */
    private void getDeviceResolution(Activity act) {
        // Example: a 1080 by 1920 display is stored as "1080x1920".
        DisplayMetrics dm = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        mCyconfig.setResolution(screenWidth + "x" + screenHeight);
    }

    public DeviceHelper getDevicehelperr() {
        return DeviceHelper.getInstance();
    }

    private void addAllJson() {
        // Moves pending extension objects into extend; the caller clears tmpExtend right after, so
        // each entry is moved once.
        for (JSONObject js : CYConfig.tmpExtend) {
            CYConfig.extend.add(js);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (!CYIO.isRoutine())// 先判断 sdk 是否已初始化 如果未初始化 直接结束 返回
            return;
        addAllJson();
        CYConfig.tmpExtend.clear();
        // The activity's hash code, as a string, is pushed here; onActivityDestroyed reads the
        // stack size to detect the last activity and removes the same string.
        CYIO.getInstance().getActivityStack().add(String.valueOf(activity.hashCode()));
        // Runs only while hasStartApp is false and no resolution is stored yet. If a resolution
        // already exists, hasStartApp stays false.
        if (!hasStartApp) {
            if (StringUitl.isEmpty(mCyconfig.getResolution())) {//分辨率未初始化
                getDeviceResolution(activity);
                AppUtil.hasGetAwakenAppInfo(activity);
                hasStartApp = true;
            }
        }
        if (!mCyconfig.hasStartApp()) {
            mCyconfig.setStartAppFlag(hasStartApp);
        }
    }

    /**
     * 获取当前显示的页面
     *
     * @param activity
     * @return
     */
    public Fragment getVisibleFragment(AppCompatActivity activity) {
        // Returns the first non-null fragment whose user-visible hint is true, logging each
        // fragment on the way; returns null when none match or the list is empty.
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        for (Fragment fragment : fragments) {
            if (fragment != null) {
                LogUtil.e("fragment", fragment.toString() + "是否可见：-" + fragment.getUserVisibleHint());
            }
            if (fragment != null && fragment.getUserVisibleHint()) {
                return fragment;
            }
        }
        return null;
    }

    private CircleManager getCircleManager() {
        return CircleManager.getInstance();
    }

    @Override
    public void onActivityStarted(Activity activity) {
        refActCount++;
        if (!CYIO.isRoutine()) {// sdk 未初始化 直接 返回
            return;
        }
        Intent intent = activity.getIntent();
        getCircleManager().init(intent, activity);
        // adsHasInit is set before the call, so CYAds.init runs at most once per process, and not
        // at all once the ads log has been sent.
        if (!CYConfig.getInstance().hasSendAdsLog() && !CYConfig.adsHasInit) {
            CYConfig.adsHasInit = true;
            CYAds.init(activity);
        }
    }

    /**
     * 同一个Activity重复resume时不再重复处理
     */
    @Override
    public void onActivityResumed(Activity activity) {
        // Locking on the class keeps two resume callbacks from interleaving the duplicate check
        // with the state updates.
        synchronized (ActivityLifecycleListener.class) {
            doSomethingInResume(activity);
        }
    }

    private void doSomethingInResume(Activity activity) {
        // Goes on only when the resumed activity is a different object from the last one handled;
        // resuming the same activity again with no other resume in between is just logged.
        if (ConstFile.LastResumeAct == null || ((ConstFile.LastResumeAct != null && ConstFile.LastResumeAct != activity))) {
            LogUtil.i(TAG, "=================================onActivityResumed -------  activityName=" + activity.getClass().getName());

            if (!CYIO.isRoutine()) { // sdk 未初始化 直接 返回
                return;
            }
            // When getDisabled() returns false, the listener unregisters itself from the
            // application and gets no further callbacks.
            if (!mCyconfig.getDisabled()) {
                activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                return;
            }

            // The first resume also sets isStartApp and saves this activity, stamped with the
            // current time, as the last page; the next resume resets isStartApp.
            if (mCyconfig.getPageCount() == -1) {// 发送App打开的日志.由于默认为 -1 ,+1 后为 0 因此第一次清零.
                mCyconfig.pageCountPlus();
                isStartApp = true;
                ActivityPage actPage = new ActivityPage(activity.getClass().getName(), String.valueOf(System.currentTimeMillis()));
                mCyconfig.setLastActPage(actPage);
            } else if (isStartApp) {
                isStartApp = false;
            }
            // 通知前台线程开始运行.
            ExecutorManager.add(new ForegroundProcessRunnable(this));
            DeviceHelper.getInstance().setActivityStatus(true);
            DeviceHelper.getInstance().weakActivity(activity);
            mActWeak = new WeakReference<>(activity);
            mCurActivity = activity;
            // Saved so later root-path lookups can recognise this activity's decor view.
            decorViewHashCode = activity.getWindow().getDecorView().hashCode();

            mCyconfig.pageCountPlus();// count +1
            curTime = System.currentTimeMillis();// 记录当前时间，加到GeneratePageEven方法中
            // The event carries mActName, which onActivityPaused last set from the activity that
            // paused before this resume.
            sendPageEvent(activity);

            // Each newly resumed activity starts with an empty view map. The decor view is then
            // wrapped under this activity's class name, passed in explicitly.
            map.clear();
            getViewRootPathAndCreateHViewGroup(activity.getWindow().getDecorView(), activity);

            ExecutorManager.add(new PageChangeLogRunnable(activity, this, true, false));
            /**如果是从后台或者锁屏进入的话，这里会刷新一次，每次重新进入app刷新一次*/
            ExecutorManager.add(new RefreshOnBackgroundOrLockScreenRunnable(this));
            // Recorded last, so an early return above leaves the previous activity as the
            // reference.
            ConstFile.LastResumeAct = activity;

        } else {
            LogUtil.i(TAG, "=================================onActivityResumed -------  activityName=" + activity.getClass().getName() + "-----执行了多次");
        }
    }

    /**
     * 发送普通信息
     *
     * @param event touch事件
     */
    public void obtainMessage(BaseEvent event) {
        // Dropped unless init received isObtainMsg true; otherwise the event is queued as message
        // 0 for the handler thread.
        if (mIsObtainMsg) {
            mHandler.obtainMessage(0, event).sendToTarget();
        }
    }

    /**
     * 发送普通信息
     *
     * @param event touch事件
     */
    public void obtainMessage(VPAEvent event) {
        // Same path as the BaseEvent overload.
        if (mIsObtainMsg) {
            mHandler.obtainMessage(0, event).sendToTarget();
        }
    }

    public void sendPageEvent(Activity act) {
        obtainMessage(new GeneratePageEvent(act, mActName, curTime));
    }

    private void registerReceiver(Context ctx) {
        // With a null context nothing is registered and mScreenObserver stays null;
        // destoryAllResource catches the exception this causes when stopping.
        if (ctx != null) {
            mScreenObserver = new ScreenObserver(ctx);
            // Screen on and off only post ScreenStateRunnable to the handler thread, with true for
            // on and false for off.
            mScreenObserver.requestScreenStateUpdate(new ScreenObserver.ScreenStateListener() {

                @Override
                public void onScreenOn() {
                    mHandler.post(new ScreenStateRunnable(true));// 屏幕锁屏状态
                }

                @Override
                public void onScreenOff() {
                    mHandler.post(new ScreenStateRunnable(false));
                }
            });

            //注册网络状态监听
            wifiFilter = new IntentFilter();
            wifiFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            wifiFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            wifiFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            // One receiver covers Wi-Fi state, Wi-Fi network state and connectivity changes;
            // destoryAllResource unregisters it through the application context.
            ctx.registerReceiver(mBroadCastRece, wifiFilter);
        }

    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (!CYIO.isRoutine()) {
            return;
        }
        // Saved so the next resume's page event can carry the name of the activity that paused.
        mActName = DeviceHelper.getInstance().getActivityNameWithPs(activity);
        // Clearing both means no view counts as the current decor view, and findViewNode returns
        // early until the next resume.
        decorViewHashCode = -1;
        mActWeak.clear();
        boolean flage = false;
        // The web activity is matched by hash code; when the pausing activity is that one,
        // hasLogH5 is reset.
        if (ConstFile.webAct != null) {
            flage = ((activity.hashCode() == ConstFile.webAct.hashCode()));
        }
        if (ConstFile.webAct != null && flage) {
            ConstFile.hasLogH5 = false;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        refActCount--;
        if (!CYIO.isRoutine()) {
            return;
        }
        // Posted to the handler thread on every stop of any activity once the SDK is ready.
        mHandler.post(new BackgroundProcessRunnable(this));
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        LogUtil.i(TAG, "onActivitySaveInstanceState -------  activityName=" + activity.getLocalClassName());
    }

    @Override
    public void onActivityDestroyed(Activity activity) {

        if (!CYIO.isRoutine()) {
            return;
        }
        // When the destroyed activity is the recorded web activity, its H5 log is queued and the
        // reference is cleared at the end.
        boolean flage = false;
        if (ConstFile.webAct != null) {
            flage = ((activity.hashCode() == ConstFile.webAct.hashCode()));
        }
        if (ConstFile.webAct != null && flage) {
            doH5Page(activity);
        }

        // The size is read before this activity's entry is removed below, so a size of 1 means it
        // is the last tracked activity. Then the exit log is queued, the session id is emptied,
        // the background time is set to -1 and the receivers are released.
        int numActivity = CYIO.getInstance().getActivityStack().size();
        if (numActivity <= 1) {
            LogUtil.i(TAG, "==========================onActivityDestroyed -------  应用程序退出了。。。");
            //发送App退出
            ExecutorManager.add(new PageDestoryLogRunnable(activity));
            CYConfig.sessionId = "";
            mCyconfig.setBackGroudProcessTime(-1);
            mCyconfig.setStartAppFlag(hasStartApp);
            destoryAllResource();
        }
        mCyconfig.pageCountMinus();
        CYIO.getInstance().getActivityStack().remove(String.valueOf(activity.hashCode()));
        if (ConstFile.webAct != null && flage) {
            ConstFile.webAct = null;
        }
    }

    /**
     * Each step is guarded on its own: a null DeviceHelper is skipped, and exceptions from
     * stopping the observer or unregistering the receiver are swallowed, so one failure does not
     * stop the next step.
     */
    public void destoryAllResource() {
        if (DeviceHelper.getInstance() != null) {
            DeviceHelper.getInstance().destory();
        }
        try {
            mScreenObserver.stopScreenStateUpdate();
        } catch (Exception e) {
        }
        try {
            CYIO.getInstance().getApplicationContext().unregisterReceiver(mBroadCastRece);
        } catch (Exception E) {
        }
    }

    private void doH5Page(Activity act) {
        ExecutorManager.add(new UploadH5LogRunnable(act.getClass().getName()));
    }

    /**
     * 发送页面日志
     *
     * @param act
     */
    void logPageEvent(Activity act) {
        obtainMessage(new GeneratePageEvent(act, mActName, curTime));
    }

    /**
     * 发送圈选页面的页面日志，并记录当前页面上的事件
     *
     * @param curPageName 页面名
     * @param actTitle    页面标题
     */
    public void sendLogWhenShowCircleModeChooserDialog(String curPageName, String actTitle) {
        // Set before the event is built, so the page event and the action events from findViewNode
        // and sendActionEvent share the same name and time.
        curTime = System.currentTimeMillis();
        this.curPageName = curPageName;
        obtainMessage(new GeneratePageEvent(curPageName, actTitle, curTime));
        findViewNode(false, null);
    }

    private void sendActionEvent(ActionEvent actionEvent) {
        // An action sent before any page log first logs a page named "CirclePage", which also sets
        // curPageName and curTime.
        if (curPageName == null) {// 当前页面名为空时先补发页面日志
            sendLogWhenShowCircleModeChooserDialog("CirclePage", null);
        }
        actionEvent.actName = curPageName;
        actionEvent.curMills = curTime;
        obtainMessage(actionEvent);
    }

    /**
     * 获取页面上需要记录的事件
     *
     * @param isAll true只发送本次新增视图的事件，false发送全部已记录视图的事件
     */
    public void findViewNode(boolean isAll) {
        findViewNode(isAll, null);
    }

    /**
     * 获取页面上需要记录的事件
     *
     * @param isAll                       true只发送本次新增视图的事件，false发送全部已记录视图的事件
     * @param viewLocationWhenClickCircle 作为参照物的位置，可为null
     */
    public void findViewNode(boolean isAll, int[] viewLocationWhenClickCircle) {
        // Nothing is sent unless the listener exists and DeviceHelper has an activity; it also
        // returns before sending if no activity is resumed or no decor views are found.
        if (ActivityLifecycleListener.getInstance() != null && (DeviceHelper.getInstance().getActivity() != null)) {
            DecorViewHelper.initDecorView();
            LogUtil.i("", "=====================initDecorView花费的时间：" + (System.currentTimeMillis() - CYConfig.startFindTime) + "毫秒");
            View[] decorViews = DecorViewHelper.getDecorViews();
            List<ViewAction> tmpList = new ArrayList<>();
            if (mActWeak.get() == null || decorViews == null) {
                return;
            }
            // More than one main-window root sets isInitActivityOnResume, which the visibility
            // check receives.
            int countWindowMain = ViewNodeHelper.countViewRootIsMainWindow(decorViews);
            boolean isInitActivityOnResume = countWindowMain > 1 ? true : false;

            for (View currentView : decorViews) {
                if (currentView == null) {
                    continue;
                }
                // This call also wraps the view in an HViewGroup when needed, even if the view is
                // not added to the map below.
                String root = getViewRootPathAndCreateHViewGroup(currentView);// 返回view的根路径

                boolean viewIsVisble = ViewNodeHelper.isCurActOrViewIsViewGroupAndVisible(currentView, root, isInitActivityOnResume);
                LogUtil.i("", "======================= root= " + root + "===viewIsVisble = " + viewIsVisble);

                // Only visible views that are neither ignored nor custom windows, and not yet in
                // the map, are added, so repeated calls add each view once.
                if (!"/Ignored".equals(root) && !"/CustomWindow".equals(root) && viewIsVisble && getViewAction(currentView) == null && mActWeak.get() != null) { // 有效视图

                    ViewAction viewAct = new ViewAction(getDevicehelperr().getActivityNameWithPs(mActWeak.get()), curTime, currentView, root);

                    map.put(new WeakReference<View>(currentView), viewAct);
                    tmpList.add(viewAct);
                }
            }
            clear();
            // Example: a first call adds views A and B, and a second call finds a new view C; with
            // isAll true the second call sends events for C only, with false for A, B and C.
            Collection<ViewAction> values = isAll ? tmpList : map.values();
            LogUtil.i("", "=====================过滤页面花费的时间：" + (System.currentTimeMillis() - CYConfig.startFindTime) + "毫秒====tmpList.size()= " + values.size());
            for (ViewAction vac : values) {
                sendEventLog(vac, viewLocationWhenClickCircle);
            }
        }
    }

    /**
     * Removing through the key-set iterator removes the whole entry from the map.
     */
    private synchronized void clear() {
        Iterator<WeakReference<View>> iter = map.keySet().iterator();
        while (iter.hasNext()) {
            WeakReference<View> weakRef = iter.next();
            if (weakRef.get() == null) {
                iter.remove();
            }
        }
    }

    /**
     * 发送该视图上的事件日志
     */
    private void sendEventLog(ViewAction action, int[] viewLocationWhenClickCircle) {
        if (action == null) {
            return;
        }
        // Each touch event is queued as its own message; the reference location is passed through
        // and may be null.
        List<TouchEvent> list = action.getActionEvents(viewLocationWhenClickCircle);
        for (TouchEvent event : list) {
            obtainMessage(event);
        }
    }

    private ViewAction getViewAction(View view) {
        // Weak references don't compare their referents, so this is a linear scan by identity; a
        // collected key never matches a live view.
        Iterator<WeakReference<View>> iter = map.keySet().iterator();
        while (iter.hasNext()) {
            WeakReference weakRef = iter.next();
            if (weakRef.get() == view) {
                return map.get(weakRef);
            }
        }
        return null;
    }

    /**
     * 返回View的根路径，必要时为其创建HViewGroup
     */
    public String getViewRootPathAndCreateHViewGroup(View view) {
        return getViewRootPathAndCreateHViewGroup(view, null);
    }

    /**
     * 返回View的根路径，必要时为其创建HViewGroup
     */
    public String getViewRootPathAndCreateHViewGroup(View view, Activity onResumeActivity) {
        // Returns "" for null, "/Ignored" for views tagged with tagType 1, and otherwise the root
        // path.
        if (view == null) {
            return "";
        }

        Object tag = view.getTag(CYConfig.CY_TAG_KEY);
        if (tag != null && tag instanceof ViewTag && ((ViewTag) tag).tagType == 1) {
            return "/Ignored";
        }

        String root = view.hashCode() == decorViewHashCode ? DecorViewHelper.getDefaultRootPath() : DecorViewHelper.getRootPath(view);

        if ("/CustomWindow".equals(root)) {
            return root;// 去除自定义弹框
        }
        if (!(view instanceof ViewGroup)) {
            return root;// 不是ViewGroup
        }
        ViewGroup viewGroup = (ViewGroup) view;
        // Only ViewGroups that are not yet wrapped and have children get a new wrapper. Any
        // exception, including a null current activity when onResumeActivity is null, hands the
        // group to CYIO.ignoredView instead.
        HViewGroup hviewGroup = DecorViewHelper.getRootHViewGroup(viewGroup);// 判断现在的根结点是否已经封装过了

        if (hviewGroup == null) {
            if (viewGroup.getChildCount() <= 0) {
                return root;// 根结点没封装过、子结点也无,只能是非HViewGroup了
            } else {
                try {

                    if (onResumeActivity == null) {
                        createHViewGroup(viewGroup, root, mActWeak.get().getClass().getSimpleName());
                    } else {
                        createHViewGroup(viewGroup, root, onResumeActivity.getClass().getSimpleName());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    CYIO.ignoredView(viewGroup);
                }
            }
        }
        return root;
    }

    private HViewGroup createHViewGroup(View viewGroup, String root, String actName) {
        // Popup-window roots get a PHViewGroup and all others an HViewGroup; both receive the
        // activity from mActWeak and the given name.
        if (root.equals("/PopupWindow")) {
            return new PHViewGroup(mActWeak.get(), (ViewGroup) viewGroup, actName);
        } else {
            return new HViewGroup(mActWeak.get(), (ViewGroup) viewGroup, actName);
        }
    }

    public int getCurActDecorViewHash() {
        return decorViewHashCode;
    }

    public boolean isRunningForeground() {
        // Example: two starts and one stop leave 1, which still counts as foreground.
        return refActCount != 0;// 引用为零则为后台运行
    }

    public Context getContext() {
        return mCtx;
    }

    /**
     * 页面数量大于1时返回true
     */
    private boolean hasActivity(Activity curActivity) {
        LogUtil.i(TAG, "=================numActivity===--------------hasActivity-----------" + mCyconfig.getPageCount());
        // True only when the config's page count is above 1.
        return mCyconfig.getPageCount() <= 1 ? false : true;
    }

    /**
     * 发送xpath对应的点击或展现事件
     *
     * @param xpath    ag Element
     * @param content  text 值
     * @param isOnTouc true 点击， false 展现
     */
    public void sendXpathAction(String xpath, String content, boolean isOnTouc) {
        // Builds one ActionStruct with the current time, as a click when isOnTouc is true and an
        // impression otherwise; sendActionEvent then replaces actName and curMills with the page
        // values.
        ActionStruct actStruct = new ActionStruct();
        actStruct.xpath = xpath;
        actStruct.curTime = System.currentTimeMillis();
        actStruct.content = content;
        List<ActionStruct> actionStructs = Collections.singletonList(actStruct);
        ActionEvent actEvent = null;
        if (isOnTouc) {
            actEvent = ActionEvent.createClckclazzA();
        } else {
            actEvent = ActionEvent.createImpclazzA();
        }
        actEvent.actionStructs = actionStructs;
        sendActionEvent(actEvent);
    }

    public Activity getActivity() {
        return mCurActivity;
    }

    public boolean isStartApp() {
        return isStartApp;
    }

    public ActivityPageListener getActPageListener() {
        return actPageListener;
    }

    public void setActPageListener(ActivityPageListener actPageListener) {
        this.actPageListener = actPageListener;
    }
}
