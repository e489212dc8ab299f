/*
 * Shows long toasts from any thread, running the work directly on the main thread and posting it
 * to the main looper otherwise. One static toast is shared, and each call cancels it before
 * showing the next, so rapid calls replace the visible message instead of queueing.
 */
package com.jalnolio.hive.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

public class ToastUtil {

	private static Toast toast;

	public static void showLongToast(final Context context, final String text) {
		Runnable mUiThread = new Runnable() {
			@Override
			public void run() {
		        if(toast != null){
		        	toast.cancel();
		        }
		        if(context != null && !TextUtils.isEmpty(text)) {
					// Always resolves to the application context, so the stored toast keeps no
					// Activity reference.
					Context c = context == context.getApplicationContext() ? context : context.getApplicationContext();
					toast = Toast.makeText(c, text, Toast.LENGTH_LONG);
					toast.show();
				}
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			mUiThread.run();
		} else {
			Handler mHandler = new Handler(Looper.getMainLooper());
			mHandler.post(mUiThread);
		}
	}

	/**
	 * isTimeOut picks between two fixed retry messages.
	 */
	public static void showLongToast(final Context context, boolean isTimeOut) {
		String text = isTimeOut ? "网络不好,请稍后重试" : "暂无网络,请稍后重试";
		showLongToast(context, text);
	}

	/**
	 * Here text is a string resource id; unlike the String form, there is no empty check.
	 */
	public static void showLongToast(final Context context, final int text) {
		Runnable mUiThread = new Runnable() {
			@Override
			public void run() {
		        if(toast != null){
		        	toast.cancel();
		        }
		        if(context != null){
					Context c = context == context.getApplicationContext() ? context : context.getApplicationContext();
					toast = Toast.makeText(c, text, Toast.LENGTH_LONG);
					toast.show();
				}
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			mUiThread.run();
		} else {
			Handler mHandler = new Handler(Looper.getMainLooper());
			mHandler.post(mUiThread);
		}
	}

	/**
	 * Both helpers use the stored Application, so App.setApp must have run.
	 */
	public static void show(String msg) {
		showLongToast(App.getContext(), msg);
	}

	public static void showError(boolean isTimeOut) {
		String text = isTimeOut ? "网络不好,请稍后重试" : "暂无网络,请稍后重试";
		showLongToast(App.getContext(), text);
	}

}
