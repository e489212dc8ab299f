/*
 * Holds process-wide collection settings in one lazily created instance, combining manifest
 * meta-data, values kept in three SharedPreferences files and JSON settings sent by a server.
 * initialize(Context) must run before getInstance() returns anything but null. The constructor
 * reads manifest meta-data first, then overlays values persisted in the profile file, then loads
 * the stored log count from DBAdapter. Server JSON enters through saveServerSettingAndSaveProp and
 * saveSystemConfig, which update fields and persist the string so later starts restore the same
 * values. Static fields shared with other classes hold session ids, extension lists and flags; a
 * cellular-data counter resets once per calendar day.
 */
package com.prilania.cysdk.collection;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.prilania.cysdk.appInfo.AppHelper;
import com.prilania.cysdk.beans.ActivityPage;
import com.prilania.cysdk.beans.GestureType;
import com.prilania.cysdk.beans.H5Page;
import com.prilania.cysdk.utils.StringUitl;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CYConfig {
	public static boolean DEBUG = false;
	public static final int CY_TAG_KEY = 84159238;
	public static final int CY_WEB_CLIENT_KEY = 84159239;
	public static final int CY_VIEW_ID_KEY = 84159240;
	public static final int CY_WEB_BRIDGE_KEY = 84159241;
	public static final int CY_VIEW_TAG_KEY = 84159242;
	public static final int CY_VIEW_NAME_KEY = 84159243;
	public static boolean SHOW_CRACHINFO = true;
	public static boolean isTest = false;
	public static boolean USE_ID = false;
	/**
	 * Copied once when the class loads, so later assignments to USE_ID do not change this value.
	 */
	public static boolean CIRCLE_USE_ID = USE_ID;

	public static String sessionId;
	public static String last_session_id;
	/**
	 * Both lists are created by the constructor if still null, so they are non-null once
	 * initialize has run.
	 */
	public static List<JSONObject> extend;
	public static List<JSONObject> tmpExtend;
	public static String sAppVersion;

	private ActivityPage lastActPage = new ActivityPage();
	private H5Page h5age = new H5Page();
	/**
	 * Starts at -1, so the first pageCountPlus brings it to 0; pageCountMinus never takes it below
	 * 0.
	 */
	private int pageCount = -1;

	private int uploadVal = 5;
	private int uploadType = 2;
	private boolean isOpenGPS = true;
	private int viewNodeLevel = 3;

	private int gestureType = GestureType.DOWN.getValue();
	/**
	 * Holds the negation of the server's "disabled" key: a server value of false makes this true.
	 */
	private boolean disabled = true;
	/**
	 * -1 means no sampling rate has come from the server or from the profile preferences.
	 */
	private double sampling = -1;
	private boolean imp = true;
	private boolean throttle = false;

	public static SimpleDateFormat format_date = new SimpleDateFormat(
			"yyyy-MM-dd", Locale.US);
	public static SimpleDateFormat format_time = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.US);

	public int getUploadBulkSize() {
		return uploadBulkSize;
	}

	private int uploadBulkSize;
	private int mFlushInterval;
	private String cy_userid;
	private Context mCtx;
	private String channel;
	private long userInstallTime = 0;
	private boolean localMode;

	private int cellularDataSize;
	private boolean isShowHistoryArea;
	public static boolean adsHasInit = false;
	public static long startFindTime;
	public static long hisLogCount = 0;
	public static int maxTextLength = 10;
	private String curPhoneResolute;
	/**
	 * Set only inside initialize, under the locker lock.
	 */
	private static CYConfig instance;
	private String startPageTime;

	public int getViewNodesLevel() {
		return viewNodeLevel;
	}

	public static int[] point = new int[2];

	/**
	 * Initializes DBAdapter with the application context on first use; the constructor calls this
	 * only after mCtx is set.
	 */
	private DBAdapter getDBAdapter() {
		DBAdapter dba = DBAdapter.getInstance();
		if (null == dba) {
			DBAdapter.init(mCtx);
			dba = DBAdapter.getInstance();
		}
		return dba;
	}

	public int getFlushInterval() {
		return mFlushInterval;
	}

	public int getGestureType() {
		return gestureType;
	}

	public void setGestureType(int gestureType) {
		this.gestureType = gestureType;
	}

	public boolean isThrottle() {
		return throttle;
	}

	/**
	 * A throttle value that the server has persisted wins, so this setter is ignored once
	 * "pref_enable_throttle" exists.
	 */
	public void setThrottle(boolean throttle) {
		if (!getCYProfileSp().contains("pref_enable_throttle")) {
			this.throttle = throttle;
		}
	}

	public void pageCountPlus() {
		this.pageCount++;
	}

	/**
	 * Clamps at 0, so -1 also becomes 0: -1 gives 0, 0 gives 0, 3 gives 2.
	 */
	public void pageCountMinus() {
		if (this.pageCount <= 0) {
			this.pageCount = 0;
		} else {
			this.pageCount--;
		}
	}

	public int getPageCount() {
		return this.pageCount;
	}

	public boolean isShowHistoryArea() {
		return isShowHistoryArea;
	}

	public void setIsShowHistoryArea(boolean is) {
		this.isShowHistoryArea = is;
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public void savePoint(int x, int y) {
		SharedPreferences cs = getCYProfileSp();
		cs.edit().putInt("pref_float_x", x).putInt("pref_float_y", y).apply();
	}

	/**
	 * Either coordinate is -1 when savePoint has never run.
	 */
	public Point getPosition() {
		SharedPreferences cs = getCYProfileSp();
		int x = cs.getInt("pref_float_x", -1);
		int y = cs.getInt("pref_float_y", -1);
		return new Point(x, y);
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	/**
	 * Clears the flag only when the server has never sent a "disabled" value; a persisted server
	 * choice is kept.
	 */
	public void clearDisable() {
		if (!getCYProfileSp().contains("pref_disable_all")) {
			this.disabled = false;
		}
	}

	public boolean getDisabled() {
		return disabled;
	}

	public ActivityPage getLastActPage() {
		return lastActPage;
	}

	public void setLastActPage(ActivityPage lap) {
		this.lastActPage = lap;
	}

	public H5Page getH5age() {
		return h5age;
	}

	public void setH5age(H5Page h5age) {
		this.h5age = h5age;
	}

	/**
	 * These timestamps live in the system file and are written with apply, so the write to disk
	 * happens asynchronously.
	 */
	public void setBackGroudProcessTime(long currentTime) {
		getCYSystemSp().edit()
				.putLong("background_process_time", currentTime)
				.apply();
	}

	/**
	 * Returns -1 when no background time has ever been saved.
	 */
	public Long getBackGroudProcessTime() {
		return getCYSystemSp().getLong("background_process_time", -1L);
	}

	public void setForeGroudProcessTime(long currentTime) {
		getCYSystemSp().edit()
				.putLong("foreground_process_time", currentTime)
				.apply();
	}

	public Long getForeGroudProcessTime() {
		return getCYSystemSp().getLong("foreground_process_time",
				-1L);
	}

	public boolean hasStartApp() {
		return getCYSystemSp().getBoolean("has_start_app", false);
	}

	public void setStartAppFlag(boolean hasStartApp) {
		getCYSystemSp()
				.edit()
				.putBoolean("has_start_app", hasStartApp)
				.apply();
	}

	/**
	 * Writes to disk and to the in-memory copy, so getResolution answers without a preference read
	 * afterwards.
	 */
	public void setResolution(String phoneResolution) {
		SharedPreferences cs = getCYProfileSp();
		cs.edit()
				.putString("cur_phone_resolution", phoneResolution)
				.apply();
		CYConfig.getInstance().setCurPhoneResolute(phoneResolution);
	}

	/**
	 * Prefers the in-memory value and falls back to the profile file, giving "" when neither is
	 * set.
	 */
	public String getResolution() {
		String resolute = CYConfig.getInstance().getCurPhoneResolute();
		if (StringUitl.isEmpty(resolute)) {
			SharedPreferences cs = getCYProfileSp();
			resolute = cs.getString("cur_phone_resolution", "");
		}
		return resolute;
	}

	/**
	 * Order matters: mCtx must be set before any preference or database access, and persisted
	 * profile values overwrite the defaults from meta-data.
	 */
	private CYConfig(Context context) {
		mCtx = context.getApplicationContext();
		this.isShowHistoryArea = false;
		initMetaData();
		initDataFromSp();
		CYConfig.hisLogCount = getDBAdapter().getCount();
		if (null == CYConfig.extend) {
			CYConfig.extend = new ArrayList<>();
		}
		if (null == CYConfig.tmpExtend) {
			CYConfig.tmpExtend = new ArrayList<>();
		}
	}

	public Context getApplicationContext() {
		return mCtx;
	}

	/**
	 * Returns null until initialize has been called.
	 */
	public static CYConfig getInstance() {
		return instance;
	}

	/**
	 * Stores the raw JSON in the server file, then copies the recognised keys into fields and the
	 * profile file.
	 */
	public void saveServerSettingAndSaveProp(String localServerSettingString) {
		SharedPreferences.Editor editor = getCYServerPrefSp().edit();
		editor.putString("pref_server_settings", localServerSettingString).apply();
		saveProp2Sp(localServerSettingString);
	}

	/**
	 * Each key is applied only if present, so a partial JSON leaves the other fields unchanged;
	 * unparsable input is caught and changes nothing.
	 */
	private void saveProp2Sp(final String localServerSettingString) {
		if (null != localServerSettingString) {
			try {
				JSONObject json = new JSONObject(localServerSettingString);

				SharedPreferences.Editor editor = getCYProfileSp().edit();

				if (json.has("disabled")) {
					// The preference keeps the server's value while the field keeps its negation;
					// initDataFromSp negates again on load, so both paths agree.
					disabled = !json.getBoolean("disabled");
					editor.putBoolean("pref_disable_all", !disabled);
				}

				if (json.has("sampling")) {
					sampling = json.getDouble("sampling");
					editor.putFloat("pref_sampling_rate", (float) sampling);
				}

				if (json.has("imp")) {
					imp = json.getBoolean("imp");
					editor.putBoolean("pref_enable_imp", imp);
				}

				if (json.has("throttle")) {
					throttle = json.getBoolean("throttle");
					editor.putBoolean("pref_enable_throttle", throttle);
				}

				// commit writes synchronously, so a following start reads these values even if the
				// process ends right away.
				editor.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Without a persisted "imp" value from the server, impression collection is turned off.
	 */
	public void checkHasEnableImpInSp() {
		if (!getCYProfileSp().contains("pref_enable_imp")) {
			this.imp = false;
		}
	}

	public boolean getImp() {
		return imp;
	}

	/**
	 * 从sp中读取相应的设置属性等
	 */
	private void initDataFromSp() {
		SharedPreferences profileSp = getCYProfileSp();
		userInstallTime = profileSp.getLong("pref_user_install_time", 0);
		// A stored 0 counts as unset; the current time is recorded once and reused on later
		// starts.
		if (0 == userInstallTime) {
			userInstallTime = System.currentTimeMillis();
			profileSp.edit()
					.putLong("pref_user_install_time", userInstallTime).commit();
		}

		if (profileSp.contains("pref_enable_throttle")) {
			throttle = profileSp.getBoolean("pref_enable_throttle", false);
		}

		if (profileSp.contains("pref_enable_imp")) {
			imp = profileSp.getBoolean("pref_enable_imp", true);
		}

		// Same inversion as in saveProp2Sp: a stored true sets disabled to false.
		if (profileSp.contains("pref_disable_all")) {
			disabled = profileSp.getBoolean("pref_disable_all", false);
			disabled = !disabled;
		}

		if (profileSp.contains("pref_sampling_rate")) {
			sampling = profileSp.getFloat("pref_sampling_rate", 1);
		}

		// Moves server settings from the profile file into the server file and deletes the old
		// copy, so the move happens at most once.
		if (profileSp.contains("pref_server_settings")) {
			SharedPreferences serverSp = getCYServerPrefSp();
			serverSp.edit()
					.putString("pref_server_settings",
							profileSp.getString("pref_server_settings", null))
					.commit();
			profileSp.edit().remove("pref_server_settings").commit();
		}
	}

	/**
	 * 读取AndroidManifest中的相应的配置属性
	 */
	private void initMetaData() {
		// Each key falls back to its default when absent: 60000 ms flush interval, bulk size 50,
		// local mode off, and channel null.
		Bundle appMetaData = AppHelper.getAppMetaData(mCtx);
		DEBUG = appMetaData.getBoolean(
				"com.cyio.android.CYConfig.EnableDebugLogging", DEBUG);
		mFlushInterval = appMetaData.getInt(
				"com.cyio.android.CYConfig.FlushInterval", 60 * 1000);
		uploadBulkSize = appMetaData.getInt(
				"com.cyio.android.CYConfig.UploadBulkSize", 50);
		localMode = appMetaData.getBoolean(
				"com.cyio.android.CYConfig.LocalMode", false);
		channel = valueInBundle(appMetaData,
                "com.cyio.android.CYConfig.Channel");
		// If the package lookup fails, sAppVersion keeps its previous value, which may be null.
		try {
			sAppVersion = mCtx.getPackageManager().getPackageInfo(
					mCtx.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
	}

	/**
	 * Converts any meta-data type to text, so a numeric channel such as 7 becomes "7"; a missing
	 * key gives null.
	 */
	private String valueInBundle(Bundle metaData, String name) {
		Object res = metaData.get(name);
		if (null != res) {
			return String.valueOf(res);
		} else {
			return null;
		}
	}

	private static final Object locker = new Object();

	/**
	 * Later calls are ignored, so the first context passed decides the stored application context.
	 */
	public static void initialize(Context context) {
		synchronized (locker) {
			if (null == instance) {
				instance = new CYConfig(context);
			}
		}
	}

	public boolean isShowCircleInWindowCenter() {
		SharedPreferences cs = getCYProfileSp();
		return cs.getBoolean("pref_show_circle_tip", true);
	}

	/**
	 * Returns the fixed default shown here until setPrefSrcJsLastModified stores a value.
	 */
	public long getPrefSrcJsLastModified() {
		SharedPreferences cs = getCYProfileSp();
		return cs.getLong("pref_js_src_last_modified",
				1459325968000L);

	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public void setPrefSrcJsLastModified(long last_modified) {
		getCYProfileSp().edit()
				.putLong("pref_js_src_last_modified", last_modified)
				.apply();
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public void setIsShowCircleInWindowCenter(boolean is) {
		getCYProfileSp().edit().putBoolean("pref_show_circle_tip", is)
				.apply();
	}

	/**
	 * All three files use MODE_PRIVATE, so only this app can read them.
	 */
	private SharedPreferences getCYProfileSp() {
		return mCtx.getSharedPreferences("cyio_profile", Context.MODE_PRIVATE);
	}

	private SharedPreferences getCYServerPrefSp() {
		return mCtx.getSharedPreferences("cyio_server_pref",
				Context.MODE_PRIVATE);
	}

	private SharedPreferences getCYSystemSp() {
		return mCtx.getSharedPreferences("cyio_system_pref",
				Context.MODE_PRIVATE);
	}

	public boolean getLocalMode() {
		return localMode;
	}

	public long getUserInstallTime() {
		return userInstallTime;
	}

	public void setUserInstallTime(long userInstallTime) {
		this.userInstallTime = userInstallTime;
		getCYProfileSp().edit()
				.putLong("pref_user_install_time", userInstallTime).commit();
	}

	/**
	 * Refreshes the counter first, so on the first call of a new day it is 0 and the result is
	 * true.
	 */
	public boolean cellularDataLessThen() {
		getCellDataSize();
		// 1048576
		// 1M
		return cellularDataSize < 1024 * 1024;
	}

	/**
	 * On a new day the counter restarts at size; otherwise size is added, e.g. stored 600000 plus
	 * 500000 gives 1100000, which makes cellularDataLessThen false because it is not below
	 * 1048576.
	 */
	public void saveCellularDataSize(int size) {
		if (isCurTime()) {
			getCYProfileSp().edit()
					.putInt("pref_cellular_data_size", size).commit();
			cellularDataSize = size;
		} else {
			int pref_size = getCYProfileSp().getInt(
					"pref_cellular_data_size", 0);
			cellularDataSize = pref_size + size;
			getCYProfileSp().edit()
					.putInt("pref_cellular_data_size", cellularDataSize)
					.commit();
		}
	}

	/**
	 * Reports a day change and records today's date in the same step, so only the first caller on
	 * a new day sees true.
	 */
	private boolean isCurTime() {
		SharedPreferences cs = getCYProfileSp();
		// 年-月-日
		String time = format_date.format(new Date(System.currentTimeMillis()));
		String curTime = cs.getString("pref_date", "");
		if (!TextUtils.equals(time, curTime)) {
			cs.edit().putString("pref_date", time).commit();
			return true;
		}
		return false;
	}

	/**
	 * Must share isCurTime with saveCellularDataSize; whichever runs first on a new day resets the
	 * counter.
	 */
	private void getCellDataSize() {
		if (isCurTime()) {
			cellularDataSize = 0;
			getCYProfileSp().edit()
					.putInt("pref_cellular_data_size", 0).commit();
		} else {
			cellularDataSize = getCYProfileSp().getInt(
					"pref_cellular_data_size", 0);
		}

	}

	
	public boolean isShowTagSuccess() {
		SharedPreferences cs = getCYProfileSp();
		return cs.getBoolean("pref_show_tag_success", true);
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public void setShowTagSuccess(boolean is) {
		getCYProfileSp().edit().putBoolean("pref_show_tag_success", is)
				.apply();
	}

	
	public void setUserId(String cy_userid) {
		this.cy_userid = cy_userid;
	}

	
	public String getCYUserId() {
		return this.cy_userid;
	}

	/**
	 * Applies the settings before storing them; an empty or null string is ignored.
	 */
	public void saveSystemConfig(String localServerSettingString) {
		if (!StringUitl.isEmpty(localServerSettingString)) {
			checkConfig(localServerSettingString);
			SharedPreferences serverSp = getCYServerPrefSp();
			serverSp.edit().putString("cycenter_system_server_prop", localServerSettingString).commit();
		}

	}

	/**
	 * 检查上传方式
	 */
	public void checkConfig() {
		String localServerSettingString = getSystemConfig();
		if (!StringUitl.isEmpty(localServerSettingString)) {
			checkConfig(localServerSettingString);
		}
	}

	/**
	 * Example: {"type":"1","ext":{"value":"10","position":"1"}} gives uploadType 1, uploadVal 10
	 * and isOpenGPS true, while position "0" gives false.
	 */
	public void checkConfig(String localServerSettingString) {
		try {
			JSONObject json = new JSONObject(localServerSettingString);
			if (json.has("type")) {
				String type = json.getString("type");
				uploadType = Integer.parseInt(type);
			}

			if (json.has("ext")) {
				JSONObject json_ext = json.getJSONObject("ext");
				// getString throws when "value" is absent, so the catch below then skips the
				// position check too.
				String value = json_ext.getString("value");
				if (!StringUitl.isEmpty(value)) {
					uploadVal = Integer.parseInt(value);
				}

				if (json_ext.has("position")) {
					String position = json_ext.getString("position");
					isOpenGPS = (1 == Integer.parseInt(position) ? true : false);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	
	public int getUploadVal() {
		return uploadVal;
	}

	
	public int getUploadType() {
		return uploadType;
	}

	
	public boolean isOpenGPS() {
		return isOpenGPS;
	}

	
	public String getSystemConfig() {
		SharedPreferences serverSp = getCYServerPrefSp();
		return serverSp.getString("cycenter_system_server_prop", "");
	}
	
	public String getCurPhoneResolute() {
		return curPhoneResolute;
	}

	public void setCurPhoneResolute(String curPhoneResolute) {
		this.curPhoneResolute = curPhoneResolute;
	}
	
	/**
	 * True only when the current process name equals the package name.
	 */
	public static boolean hasInitSDK(Context ctx){
		return TextUtils.equals(getCurrentProcessName(ctx), ctx.getPackageName());
	}
	
	/**
	 * Scans the running processes for this pid and returns null when no entry matches.
	 */
	public static String getCurrentProcessName(Context context) {
		int pid = android.os.Process.myPid();
		String processName = null;
		ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
		    if (appProcess.pid == pid) {
		        processName = appProcess.processName;
		        return processName;
		    }
		}
		return processName;
	}
	
    /**
     * Static so it can run without an instance; it writes to the same system file that
     * getCYSystemSp opens.
     */
    public static void setIsInitSDKStatus(Context ctx,boolean isInitSDK) {
    	SharedPreferences systemSp = ctx.getSharedPreferences("cyio_system_pref", Context.MODE_PRIVATE);
    	systemSp.edit().putBoolean("cycenter_system_is_init_sdk",
    			isInitSDK).commit();
    }
    
	/**
	 * Defaults to false until setSendAdsLogFlag stores a value.
	 */
	public boolean hasSendAdsLog() {
		return getCYSystemSp().getBoolean("has_send_adslog", false);
	}

	public void setSendAdsLogFlag(boolean hasSendAdsLog) {
		getCYSystemSp()
				.edit()
				.putBoolean("has_send_adslog", hasSendAdsLog)
				.apply();
	}
	
	/**
	 * Kept only in memory, so it is null after each new start until it is set.
	 */
	public String getStartPageTime() {
		return startPageTime;
	}

	public void setStartPageTime(String startPageTime) {
		this.startPageTime = startPageTime;
	}
}
