// Stand-in for Umeng analytics (com.umeng.analytics.MobclickAgent). The service is not available:
// page and event statistics are only written to the debug log.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    /**
     * Empty in this stub, so no session is timed; the Umeng SDK counts sessions and their length
     * from onResume and onPause.
     */
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(String page) {
        Log.d(TAG, "page start " + page);
    }

    public static void onPageEnd(String page) {
        Log.d(TAG, "page end " + page);
    }

    public static void onEvent(Context context, String eventId) {
        Log.d(TAG, "event " + eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        Log.d(TAG, "event " + eventId + " " + label);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
        Log.d(TAG, "event " + eventId + " " + attributes);
    }

    public static void onProfileSignIn(String userId) {
        onProfileSignIn("_adhoc", userId);
    }

    public static void onProfileSignIn(String provider, String userId) {
        Log.d(TAG, "sign in " + provider + " " + userId);
    }

    public static void onProfileSignOff() {
        Log.d(TAG, "sign off");
    }
}
