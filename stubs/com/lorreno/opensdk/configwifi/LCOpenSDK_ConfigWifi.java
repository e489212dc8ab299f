/*
 * Stand-in for the camera-cloud SDK's smart-config (com.lorreno.opensdk, not served), which sends the
 * Wi-Fi name and password over the air to a device waiting to be configured. There is no device
 * here: a start with a network name and a password reports success (1000) to the caller's Handler
 * after the time a device takes to pick them up, anything else reports the timeout (1004); a stop
 * withdraws the report that is still pending.
 */
package com.lorreno.opensdk.configwifi;

import android.os.Handler;
import android.text.TextUtils;

public class LCOpenSDK_ConfigWifi {
    private static final int SUCCESS = 1000;
    private static final int TIMEOUT = 1004;
    private static final long PICK_UP_MS = 3000;
    private static final long TIMEOUT_MS = 60 * 1000;

    private static Handler reportTo;

    public static int configWifiStart(String deviceId, String ssid, String pwd, String capabilities, Handler handler) {
        configWifiStop();
        reportTo = handler;
        if (!TextUtils.isEmpty(deviceId) && !TextUtils.isEmpty(ssid) && !TextUtils.isEmpty(pwd)) {
            handler.sendEmptyMessageDelayed(SUCCESS, PICK_UP_MS);
        } else {
            handler.sendEmptyMessageDelayed(TIMEOUT, TIMEOUT_MS);
        }
        return 0;
    }

    public static int configWifiStop() {
        if (reportTo != null) {
            reportTo.removeMessages(SUCCESS);
            reportTo.removeMessages(TIMEOUT);
            reportTo = null;
        }
        return 0;
    }
}
