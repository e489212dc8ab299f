/*
 * Logs error messages under one fixed tag.
 */
package com.jalnolio.lib.util;

import android.util.Log;

public class LogUtils {

    private static final String TAG = "jalnolio";

    public static void e(String msg) {
        // String.valueOf turns a null message into the text "null".
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String msg, Throwable tr) {
        Log.e(TAG, String.valueOf(msg), tr);
    }
}
