/*
 * Keeps process-wide static state: the Application, a soft handle on the current Activity, flags,
 * manifest meta-data and package version, and a session id and chosen city kept in default shared
 * preferences. Config getters load lazily, re-reading the manifest whenever their value is still
 * empty, and the session and city getters do the same from preferences. setApp must run before any
 * getter that reads config or preferences, since both go through the stored Application.
 */
package com.jalnolio.hive.util;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.lang.ref.SoftReference;
import java.security.SecureRandom;

/**
 * 应用程序全局类 本类主要为全局可能性引用提供入口
 *
 */
public class App {

	private static String appSecret;
	private static String appKey;
	private static String clientType;
	private static int version;
	private static String versionName;
	private static String cityName;
	private static String cityCode;
	private static String session;
	private static boolean isAppRun = false;
	private static boolean isLoginPage = false;

	public static boolean isLoginPage() {
		return isLoginPage;
	}

	public static void setIsLoginPage(boolean isLoginPage) {
		App.isLoginPage = isLoginPage;
	}


	/**
	 * Soft so the Activity can be collected, after which getCurrentActivity returns null;
	 * setCurrentActivity must have run before the first get.
	 */
	private static SoftReference<Activity> currentActivity;

	public static Activity getCurrentActivity() {
		return currentActivity.get();
	}

	public static void setCurrentActivity(Activity activity) {
		currentActivity = new SoftReference<>(activity);
	}


	public static void setIsAppRun(boolean isAppRun) {
		App.isAppRun = isAppRun;
	}

	public static boolean isAppRun() {
		return isAppRun;
	}

	private static Application app;

	public static void setApp(Application _app) {
		app = _app;
	}

	public static Application getContext() {
		return app;
	}

	public static String getAppSecret() {
		if (TextUtils.isEmpty(appSecret)) {
			readConfig();
		}
		return appSecret;
	}
	
	public static String getAppKey() {
		if (TextUtils.isEmpty(appKey)) {
			readConfig();
		}
		return appKey;
	}
	
	public static String getClientType() {
		if (TextUtils.isEmpty(clientType)) {
			readConfig();
		}
		return clientType;
	}

	public static int getVersionCode() {
		// A version code below 1 is treated as not yet loaded.
		if (version < 1) {
			readConfig();
		}
		return version;
	}

	public static String getVersionName() {
		if (TextUtils.isEmpty(versionName)) {
			readConfig();
		}
		return versionName;
	}

	/**
	 * One call fills all five fields at once; if the package can't be found the fields keep their
	 * old values, and a key missing from the meta-data stays null, so its getter re-reads on every
	 * call.
	 */
	private static void readConfig() {
		try {
			Bundle bundle = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
			appSecret = bundle.getString("app_secret");
			appKey = bundle.getString("app_key");
			clientType = bundle.getString("gz_client_type");
			version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
			versionName = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
	}

	public static String getCityName() {
		if (TextUtils.isEmpty(cityName)) {
			init();
		}
		return cityName;
	}

	public static String getCityCode() {
		if (TextUtils.isEmpty(cityCode)) {
			init();
		}
		return cityCode;
	}
	
	public static String getSession() {
		if (TextUtils.isEmpty(session)) {
			init();
		}
		return session;
	}
	
	public static void resetSession(){
		PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putString("SESSION_ORDER", "").apply();
	}

	/**
	 * Loads session, city name and city code together, so any one of their getters refreshes all
	 * three. A missing session is created as the MD5 of "AND", the current millis and a random
	 * int, then saved, so it stays the same across launches.
	 */
	private static void init(){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
		session = sp.getString("SESSION_ORDER", "");
		cityName = sp.getString("SESSION_CITY", "");
		cityCode = sp.getString("SESSION_CITY_CODE", "");
		if (TextUtils.isEmpty(session)) {
			session = MD5Util.getStringMD5("AND" + System.currentTimeMillis() + new SecureRandom().nextInt());
			sp.edit().putString("SESSION_ORDER", session).apply();
		}
	}
	
	/**
	 * Updates memory and preferences together, so the getters and later launches agree.
	 */
	public static void setSessionCity(String cityName,String code){
		App.cityName = cityName;
		App.cityCode = code;
		PreferenceManager.getDefaultSharedPreferences(getContext()).edit()
		.putString("SESSION_CITY",cityName)
		.putString("SESSION_CITY_CODE",code).apply();
	}
}
