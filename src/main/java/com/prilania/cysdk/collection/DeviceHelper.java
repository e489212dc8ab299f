/*
 * Process-wide holder of device and page details: app id, a persisted device id, network type,
 * operator, CPU ABI and the current activity. init must run before getInstance, which otherwise
 * returns null. Only the first init call's values are kept; later calls change nothing. It keeps
 * the application context, and the current activity only through a weak reference, so neither
 * holds an activity alive.
 */
package com.prilania.cysdk.collection;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.prilania.cysdk.utils.StringUitl;

import java.lang.ref.WeakReference;
import java.util.UUID;

/**
 * 设备与当前页面信息：appid、设备唯一id、网络类型、运营商、当前 Activity
 */
public class DeviceHelper {

    private static DeviceHelper instance;

    private final Context mCtx;
    private final String appid;
    private String deviceUuid;
    private String netType;
    /**
     * Starts as an empty reference, so getActivity returns null before weakActivity is called.
     */
    private WeakReference<Activity> actWeak = new WeakReference<>(null);
    private boolean activityStatus;

    private DeviceHelper(Context ctx, String appid) {
        this.mCtx = ctx.getApplicationContext();
        this.appid = appid;
        // The network type is computed once here; it stays stale until checkNetworkType is called
        // again.
        checkNetworkType(mCtx);
    }

    public static synchronized void init(Context ctx, String appid) {
        if (instance == null) {
            instance = new DeviceHelper(ctx, appid);
        }
    }

    public static DeviceHelper getInstance() {
        return instance;
    }

    public Context getApplicationContext() {
        return mCtx;
    }

    public String getAppid() {
        return appid;
    }

    public String getPackageName() {
        return mCtx.getPackageName();
    }

    /** 首次生成后保存在 cyio_profile 中，之后保持不变 */
    public synchronized String getDeviceUuid() {
        // The method is synchronized so two threads cannot generate and store two different ids;
        // the cached field spares later calls the preferences read.
        if (StringUitl.isEmpty(deviceUuid)) {
            SharedPreferences sp = mCtx.getSharedPreferences("cyio_profile", Context.MODE_PRIVATE);
            deviceUuid = sp.getString("pref_device_uuid", null);
            if (StringUitl.isEmpty(deviceUuid)) {
                deviceUuid = UUID.randomUUID().toString();
                // commit writes synchronously, so the id is on disk before it is returned.
                sp.edit().putString("pref_device_uuid", deviceUuid).commit();
            }
        }
        return deviceUuid;
    }

    public void weakActivity(Activity act) {
        actWeak = new WeakReference<>(act);
    }

    public Activity getActivity() {
        return actWeak.get();
    }

    public String getActivityName() {
        Activity act = actWeak.get();
        return act == null ? null : act.getClass().getName();
    }

    /** 页面名：类名，带标题时为 "类名::标题" */
    public String getActivityNameWithPs(Activity act) {
        if (act == null) {
            return null;
        }
        CharSequence title = act.getTitle();
        String name = act.getClass().getName();
        // A MainActivity titled "Home" gives "MainActivity::Home"; an empty title, or one equal to
        // the class name, gives just the class name.
        return title == null || title.length() == 0 || name.equals(title.toString()) ? name : name + "::" + title;
    }

    public void setActivityStatus(boolean status) {
        this.activityStatus = status;
    }

    public void checkNetworkType(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A missing connectivity service or a disconnected network both give "NONE".
        if (info == null || !info.isConnected()) {
            netType = "NONE";
        } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            netType = "WIFI";
        } else {
            // Mobile links report their subtype name, such as "LTE", or "MOBILE" when it is empty.
            netType = StringUitl.isEmpty(info.getSubtypeName()) ? "MOBILE" : info.getSubtypeName();
        }
    }

    public String getNetType() {
        return netType;
    }

    public String getOperatorName() {
        TelephonyManager tm = (TelephonyManager) mCtx.getSystemService(Context.TELEPHONY_SERVICE);
        // Without a telephony service the operator is an empty string.
        return tm == null ? "" : tm.getNetworkOperatorName();
    }

    public String getCpu() {
        // Returns the first supported ABI, for example "arm64-v8a", or the hardware name when the
        // list is empty.
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : Build.HARDWARE;
    }

    /** 应用退出时释放页面引用 */
    public void destory() {
        // After clear, getActivity and getActivityName return null.
        actWeak.clear();
        activityStatus = false;
    }
}
