package com.jalnolio.common.util;

import android.util.Log;

/**
 * The app's log calls; a call without a tag logs under "LogUtil".
 */
public class LogUtil {

    private static final String TAG = "LogUtil";

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
