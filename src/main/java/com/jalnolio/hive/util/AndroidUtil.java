/*
 * Static helpers for the app: repeated-click filtering, dialling, soft keyboard control, device
 * and install queries, and small formatting and parsing checks. Only the click check keeps state,
 * shared across all callers through two static fields and updated under the class lock. Several
 * helpers reach the app context through App.getContext() and never take a context argument.
 */
package com.jalnolio.hive.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.text.DecimalFormat;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Android 相关的工具方法
 */
public class AndroidUtil {

	/** 默认的防重复点击间隔(毫秒) */
	private static final long CLICK_INTERVAL = 500;

	/**
	 * Id and time of the last click checked, shared by every caller of checkClick.
	 */
	private static int lastClickId;
	private static long lastClickTime;

	/**
	 * 防重复点击
	 * @return true 表示同一控件在间隔内被重复点击,应忽略本次点击
	 */
	public static boolean checkClick(View v) {
		return checkClick(v.getId(), CLICK_INTERVAL);
	}

	public static synchronized boolean checkClick(int id, long interval) {
		long now = System.currentTimeMillis();
		// Example with a 500 ms interval: the same id at 1000 ms and 1300 ms counts as repeated
		// (300 < 500). A different id in between counts as a new click. The time is updated even
		// on a repeat, so taps every 400 ms keep being rejected.
		boolean repeated = id == lastClickId && now - lastClickTime < interval;
		lastClickId = id;
		lastClickTime = now;
		return repeated;
	}

	/**
	 * 打开拨号界面
	 * @param phone 号码
	 * @param name 显示名(可为空)
	 */
	public static void call(String phone, String name) {
		// Null or empty numbers are ignored without opening anything.
		if (TextUtils.isEmpty(phone)) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone.trim()));
		// The activity is started from the application context, which needs NEW_TASK. ACTION_DIAL
		// only opens the dialler with the number filled in.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			App.getContext().startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void hideSoftInput(Context context) {
		// Needs an Activity to find the focused view, so any other context does nothing.
		if (!(context instanceof Activity)) {
			return;
		}
		View focus = ((Activity) context).getCurrentFocus();
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	public static void showSoftInput(Context context, View view) {
		// Focus comes first because the input method shows for the focused view.
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * 设备标识,取不到 IMEI 时用 ANDROID_ID
	 */
	@SuppressWarnings("deprecation")
	public static String getIMEI(Context context) {
		String id = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Any failure here, such as a missing phone permission, is swallowed and handled by
			// the ANDROID_ID fallback below.
			id = tm.getDeviceId();
		} catch (Exception e) {
		}
		if (TextUtils.isEmpty(id)) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		// Never returns null; an empty string means neither id was available.
		return id == null ? "" : id;
	}

	/**
	 * 渠道号,读 manifest 中的 UMENG_CHANNEL
	 */
	public static String getChannel() {
		try {
			Context context = App.getContext();
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = info.metaData;
			// Missing meta-data or a missing key both yield an empty string. A non-string value is
			// turned into text with String.valueOf.
			Object channel = bundle == null ? null : bundle.get("UMENG_CHANNEL");
			return channel == null ? "" : String.valueOf(channel);
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static boolean isAppRunOnForeground() {
		Context context = App.getContext();
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		// The running-process list can be null, which is treated as not in the foreground.
		if (processes == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			// True only when a process named after this package is at foreground importance.
			if (process.processName.equals(context.getPackageName())
					&& process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	public static int getStatusBarHeight(Context context) {
		// Looks up the platform's status bar dimension by name. If the resource isn't found, 0 is
		// returned.
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	public static boolean hasHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static String formatToString(double value, String pattern) {
		// Pattern uses DecimalFormat syntax; for example "0.00" turns 3.14159 into "3.14".
		return new DecimalFormat(pattern).format(value);
	}

	/**
	 * 关闭滚动到边缘时的回弹效果
	 */
	public static void disableScrollMode(View view) {
		view.setOverScrollMode(View.OVER_SCROLL_NEVER);
	}

	public static boolean isPhoneNum(String phone) {
		// Accepts exactly 11 digits that start with 1 and have a second digit from 3 to 9. For
		// example, 13812345678 passes and 12812345678 fails.
		return phone != null && phone.matches("^1[3-9]\\d{9}$");
	}

	/**
	 * 取字符串中的第一个数字(可带小数),没有则返回空串
	 */
	public static String getNumberInStr(String str) {
		if (TextUtils.isEmpty(str)) {
			return "";
		}
		// Returns the first integer or decimal found. Example: "abc12.5kg3" gives "12.5", "v.5"
		// gives "5", and text with no digits gives "".
		Matcher m = Pattern.compile("\\d+(\\.\\d+)?").matcher(str);
		return m.find() ? m.group() : "";
	}
}
