/*
 * Base activity for the app's screens. It ties lifecycle callbacks to shared services and gives
 * subclasses hooks to override. onCreate registers with the default EventBus and records the
 * activity through App.setCurrentActivity, and onDestroy dismisses any progress dialog and
 * unregisters. Between onStart and onStop a connectivity receiver forwards network changes to
 * onNetworkAvailable and onNetworkUnavailable. onResume and onPause report to MobclickAgent and
 * update activityState. A subclass that calls registerEvent with a name can be finished or
 * refreshed from anywhere by posting a FinishEvent or RefreshEvent that carries that name.
 */
package com.jalnolio.common.view;

import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.WindowManager;

import com.jalnolio.common.NetworkStatusChangeReceiver;
import com.jalnolio.common.util.FinishEvent;
import com.jalnolio.common.util.RefreshEvent;
import com.jalnolio.hive.util.App;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 基类Activity
 */
public abstract class BaseActivity extends FragmentActivity {

    /**
     * Distinct powers of two (1, 2, 4), so they can be OR-ed into one int without overlapping; for
     * example 1 | 4 gives 5, and each flag can then be tested with a bitwise AND.
     */
    public static final int DIY_CASE_COMPLETE_MSG = 1;
    public static final int DIY_CASE_COMPLETE_STYLE = 2;
    public static final int DIY_CASE_COMPLETE_ISSUE = 4;
    public static final String TYPE = "type";
    public static final String EXTRA_SPACE_MSG = "extra_space_msg";
    public static final int TYPE_CREATE_NEW = 1;
    public static final int TYPE_EDIT_MSG = 2;
    public static final String CASE_ID = "case_id";


    /**
     * Replaced by a fresh instance on every onStart and unregistered in onStop, so each started
     * period has its own registration.
     */
    private NetworkStatusChangeReceiver networkStatusChangeReceiver;

    public int type;//新增和编辑类型

    /**
     * Key compared with the clsName of incoming FinishEvent and RefreshEvent objects; it is set
     * through registerEvent.
     */
    private String clsName = "";

    /**
     * Starts as DESTROY and first changes in onResume, because onCreate and onStart do not set it.
     * Before the first onResume it still reads DESTROY even though the activity exists.
     */
    public ActivityState activityState = ActivityState.DESTROY;

    public enum ActivityState {
        RESUME,
        PAUSE,
        STOP,
        DESTROY
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so network callbacks arrive only while the
        // activity is started.
        registerReceiver();
        // Also done in onCreate; repeating it here records this activity again when it returns to
        // the foreground after another one was current.
        App.setCurrentActivity(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.setCurrentActivity(this);
        // The matching unregister is in onDestroy, so events keep arriving while the activity is
        // stopped in the background.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        activityState = ActivityState.RESUME;

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        activityState = ActivityState.PAUSE;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Null only if onStart never ran; otherwise this is the receiver registered by the latest
        // onStart.
        if (networkStatusChangeReceiver != null) {
            unregisterReceiver(networkStatusChangeReceiver);
        }
        activityState = ActivityState.STOP;
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so the dialog window is not left attached to an
        // activity being torn down.
        dismissBar();
        super.onDestroy();
        activityState = ActivityState.DESTROY;
        EventBus.getDefault().unregister(this);
    }

    // -------------------抽象方法-------------------

    /**
     * 初始化控件
     */
    public abstract void initWidget();

    /**
     * 初始化数据
     */
    public abstract void initData();

    /**
     * 初始化监听
     */
    public abstract void initListener();


    // -------------------常用功能方法-------------------

    /**
     * 设置activity屏幕方向
     *
     * @param orientation
     */
    public void setScreenOrientation(ScreenOrientation orientation) {
        // Switching on a null enum throws NullPointerException in Java, so orientation must not be
        // null. AUTO maps to SCREEN_ORIENTATION_USER, which follows the user's rotation
        // preference.
        switch (orientation) {
            case HORIZONTAL:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case VERTICAL:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case AUTO:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                break;
        }
    }

    /**
     * 设置activity全屏
     */
    public void setFullScreen() {
        // Flag and mask are both FLAG_FULLSCREEN, so only that bit is set and the other window
        // flags stay unchanged.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * 添加fragment
     *
     * @param containerId 父容器id
     * @param fragment    要显示的fragment
     */
    public void addFragment(int containerId, Fragment fragment, boolean isAddToBackStack) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // replace removes any fragment already in containerId before adding this one. With
        // isAddToBackStack, the back key reverses the replacement.
        ft.replace(containerId, fragment);
        if (isAddToBackStack)
            ft.addToBackStack("");
        // commit schedules the transaction instead of running it at once, so the fragment is not
        // yet attached when this method returns.
        ft.commit();
    }

    /**
     * Returns true only when there was at least one back-stack entry. The pop itself is queued, so
     * the entry count changes after this returns.
     */
    public boolean popBackStack() {
        boolean isPopBackStack = false;
        FragmentManager fm = getSupportFragmentManager();
        int count = fm.getBackStackEntryCount();
        if (count > 0) {
            fm.popBackStack();
            isPopBackStack = true;
        }
        return isPopBackStack;
    }

    public enum ScreenOrientation {
        VERTICAL, HORIZONTAL, AUTO
    }


    /**
     * 主Rx框架的progressbar
     */
    protected NiftyProgressBar progressBar;


    //主rx框架中常用Rx框架封装bar
    public void showBar() {
        showProgressBar(null);
    }

    public void showBarWithMsg(String msg) {
        showProgressBar(msg);
    }

    /**
     * Both public show methods route here; a null or empty hint leaves the dialog without a
     * message.
     */
    private void showProgressBar(String hint) {
        if (isFinishing())
            return;
        // Any dialog already showing is dismissed first, so repeated calls leave one visible bar
        // and the field points to the newest one.
        dismissBar();
        progressBar = NiftyProgressBar.newInstance(this);
        if (progressBar != null && !progressBar.isShowing()) {
            if (!TextUtils.isEmpty(hint))
                progressBar.withMessage(hint);
            progressBar.show();
            // Cancelling the dialog calls stopHandle, which is empty here; subclasses can override
            // it to react to the cancel.
            progressBar.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    stopHandle();
                }
            });
        }
    }

    public void stopHandle() {
    }

    /**
     * Does nothing when no bar was created or it is already hidden, which lets onDestroy call it
     * unconditionally.
     */
    public void dismissBar() {
        if (progressBar != null && progressBar.isShowing()) {
            progressBar.dismiss();
        }
    }

    //========================== 网络变化的监听 ============================
    private void registerReceiver() {
        IntentFilter mIntentFilterNetworkStatus = new IntentFilter();
        // Connectivity broadcast action; the receiver turns each broadcast into a call to one of
        // the two network hooks below.
        mIntentFilterNetworkStatus.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        networkStatusChangeReceiver = new NetworkStatusChangeReceiver(new NetworkStatusChangeReceiver.NetworkStutasUpgrade() {
            @Override
            public void onNetworkAvailable() {
                BaseActivity.this.onNetworkAvailable();
            }

            @Override
            public void onNetworkUnavailable() {
                BaseActivity.this.onNetworkUnavailable();
            }
        });
        registerReceiver(networkStatusChangeReceiver, mIntentFilterNetworkStatus);
    }

    /**
     * These empty hooks are called from the receiver callbacks; override them to react to
     * connectivity changes while the activity is started.
     */
    public void onNetworkAvailable() {

    }

    public void onNetworkUnavailable() {

    }

    /**
     * ThreadMode.MAIN delivers this on the main thread, so finish can be called directly. Every
     * registered instance receives each FinishEvent, and all instances whose clsName matches the
     * event finish.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FinishEvent event) {
        if (event.clsName.equals(clsName))
            finish();
    }

    /**
     * Uses the same name matching as the FinishEvent handler, but calls the overridable onRefresh
     * instead of finishing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RefreshEvent event) {
        if (event.clsName.equals(clsName))
            onRefresh();
    }

    public void onRefresh() {
    }

    /**
     * Sets the name this activity answers to in FinishEvent and RefreshEvent; a second call
     * replaces the earlier name.
     */
    public void registerEvent(String clsName){
        this.clsName = clsName;
    }
}
