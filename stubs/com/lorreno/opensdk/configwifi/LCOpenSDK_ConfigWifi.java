/*
 * Stand-in for the camera-cloud SDK's smart-config (com.lorreno.opensdk, not served), which sends the
 * Wi-Fi name and password over the air to a device waiting to be configured. The device is the
 * camera-cloud stand-in's: the name and password go to it over HTTP (the open API base that the app's
 * server setting gives Constant, route "smartConfig"), and the device joins that network only if they
 * match one it can see, and comes online there. The report to the caller's Handler is what the device
 * did: success (1000) once it joined, else the timeout (1004) when the SDK's time is up; a stop
 * withdraws the report that is still pending.
 */
package com.lorreno.opensdk.configwifi;

import android.os.Handler;
import android.text.TextUtils;

import com.lorreno.demo.utils.Constant;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class LCOpenSDK_ConfigWifi {
    private static final int SUCCESS = 1000;
    private static final int TIMEOUT = 1004;
    private static final long TIMEOUT_MS = 60 * 1000;

    private static Handler reportTo;

    public static synchronized int configWifiStart(final String deviceId, final String ssid, final String pwd, String capabilities, final Handler handler) {
        configWifiStop();
        reportTo = handler;
        handler.sendEmptyMessageDelayed(TIMEOUT, TIMEOUT_MS);
        if (!TextUtils.isEmpty(deviceId) && !TextUtils.isEmpty(ssid) && !TextUtils.isEmpty(pwd)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean joined = deviceJoins(deviceId, ssid, pwd);
                    synchronized (LCOpenSDK_ConfigWifi.class) {
                        if (joined && reportTo == handler) {
                            handler.removeMessages(TIMEOUT);
                            handler.sendEmptyMessage(SUCCESS);
                        }
                    }
                }
            }).start();
        }
        return 0;
    }

    public static synchronized int configWifiStop() {
        if (reportTo != null) {
            reportTo.removeMessages(SUCCESS);
            reportTo.removeMessages(TIMEOUT);
            reportTo = null;
        }
        return 0;
    }

    /** The device picks up the name and password; true once it joined the network. */
    private static boolean deviceJoins(String deviceId, String ssid, String pwd) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(Constant.OPEN_API + "smartConfig").openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            String form = "deviceId=" + URLEncoder.encode(deviceId, "UTF-8") + "&ssid=" + URLEncoder.encode(ssid, "UTF-8")
                    + "&pwd=" + URLEncoder.encode(pwd, "UTF-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(form.getBytes("UTF-8"));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[1024];
                for (int n; (n = in.read(buf)) > 0; ) {
                    body.write(buf, 0, n);
                }
            }
            return new JSONObject(body.toString("UTF-8")).optBoolean("joined");
        } catch (IOException | JSONException e) {
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
