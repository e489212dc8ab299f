/*
 * Static helpers that expose the account code, device IMEI, selected city and network state, and
 * pass listener registration, history loading and message sending on to IMEngine. Two static maps
 * keyed by class name gate repeated refreshes: one by an hour-long time window, the other by a
 * flag that is consumed when read.
 */
package com.jalnolio.c.manager;

import com.jalnolio.common.im.IMEngine;
import com.jalnolio.common.im.IMEngine.DeliverListener;
import com.jalnolio.common.im.IMEngine.IMListener;
import com.jalnolio.common.im.MessageManager;
import com.jalnolio.common.im.SMessage;
import com.jalnolio.common.im.SMessage.Type;
import com.jalnolio.hive.util.AndroidUtil;
import com.jalnolio.hive.util.App;
import com.talmevan.HttpUtil;

import java.io.File;
import java.util.HashMap;

public class CC {
	public static String getUCode() {
		return AccountManager.getInstance().getUcode();
	}

	public static String getIMEI() {
		return AndroidUtil.getIMEI(App.getContext());
	}

	public static String getDeviceToken() {
		return getIMEI();
	}

	public static String getCityCode() {
		return LBSManager.getSelectedCity().cityCode;
	}

	public static void unregisterIMListener(IMListener listener) {
		IMEngine.unregisterIMListener(listener);
	}

	public static void registerDeliverListener(DeliverListener listener) {
		IMEngine.registerDeliverListener(listener);
	}

	public static void unregisterDeliverListener(DeliverListener listener) {
		IMEngine.unregisterDeliverListener(listener);
	}

	public static void unregisterMessageListener(IMListener listener) {
		IMEngine.unregisterFullListener(listener);
	}

	public static boolean isNetwordConnected() {
		return HttpUtil.isNetworkConnected(App.getContext());
	}

	public static void getMessages(IMListener listener, String targetID, int limit) {
		IMEngine.getMessages(listener, targetID, limit);
	}

	public static void getMessages(String endTimestamp, String endLocalID, String targetID, int limit) {
		IMEngine.getMessages(endTimestamp, targetID, limit);
	}

	/**
	 * Audio and picture messages are uploaded first; on success the upload result replaces content
	 * and the message is sent, and on error IMEngine marks it failed. Other types are sent at
	 * once.
	 */
	public static void sendMessage(final SMessage message) {
		if (message.type == Type.AUDIO) {
			MessageManager.getInstance().uploadAudio(Integer.valueOf(message.audioLength), new File(message.localPath), new SimpleListener<String>() {
				@Override
				public void onFinish(String result) {
					message.content = result;
					IMEngine.sendMessage(message);
				}

				@Override
				public void onError(String errorMessage) {
					IMEngine.sendFailed(message);
				}

			});
		} else if (message.type == Type.PICTURE) {
			MessageManager.getInstance().uploadImage(new File(message.localPath), new SimpleListener<String>() {

				@Override
				public void onFinish(String result) {
					message.content = result;
					IMEngine.sendMessage(message);
				}

				@Override
				public void onError(String errorMessage) {
					IMEngine.sendFailed(message);
				}

			});
		} else {
			IMEngine.sendMessage(message);
		}
	}

	public static void registerIMListener(IMListener listener) {
		IMEngine.registerIMListener(listener);
	}

	/**
	 * Last allowed query time per class name, in epoch milliseconds; shared by allowQuery and
	 * resetRefreshTime.
	 */
	private static HashMap<String, Long> refreshTimes = new HashMap<String, Long>();

	public static boolean allowQuery(Class<?> clazz) {
		String className = clazz.getName();
		long current = System.currentTimeMillis();
		// Allowed only if no time is stored or at least an hour has passed: recorded at 0 min, a
		// call at 30 min returns false and leaves the stored time unchanged, while one at 61 min
		// returns true and records anew.
		if (refreshTimes.containsKey(className) && (current - refreshTimes.get(className)) < 1000 * 60 * 60) {
			return false;
		}
		refreshTimes.put(className, current);
		return true;
	}

	public static void resetRefreshTime(Class<?> clazz) {
		// Storing 0 rather than removing the key makes the next allowQuery pass, since the elapsed
		// time then far exceeds an hour.
		refreshTimes.put(clazz.getName(), 0L);
	}

	/** 清除刷新时间记录 */
	public static void clearRefreshDurationRecords() {
		refreshTimes.clear();
	}

	/**
	 * Pending one-shot refresh permission per class name; a missing key means not allowed.
	 */
	private static HashMap<String, Boolean> refreshFlags = new HashMap<String, Boolean>();

	/**
	 * 不用管时间，该是否允许你就是否允许
	 */
	public static boolean allowRefreshNoTime(Class<?> clazz) {
		String className = clazz.getName();
		if (refreshFlags.containsKey(className) && refreshFlags.get(className)) {
			// Consumed here, so only the first call after resetRefreshNoTime returns true.
			refreshFlags.put(className, false);
			return true;
		}
		return false;
	}

	public static void resetRefreshNoTime(Class<?> clazz) {
		refreshFlags.put(clazz.getName(), true);
	}
}
