/*
 * Runs each open-API call on the TaskPoolHelper pool and hands its outcome to a BusinissCallback
 * on the main thread. The public methods only name the API method, the bean class and key/value
 * pairs; request builds the body from those pairs plus the token, post sends it over
 * HttpURLConnection, and parse turns the result into a bean. request passes the context stored by
 * init to ForemanAgent.getTOKEN.
 */
package com.lorreno.demo.business;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lorreno.demo.business.helper.TaskPoolHelper;
import com.lorreno.demo.entity.RecordInfo;
import com.lorreno.demo.main.ForemanAgent;
import com.lorreno.demo.utils.Constant;
import com.lorreno.demo.utils.http.JsonUtil;
import com.lorreno.opensdk.api.bean.BeAuthDeviceList;
import com.lorreno.opensdk.api.bean.CurrentDeviceWifi;
import com.lorreno.opensdk.api.bean.DeviceOnline;
import com.lorreno.opensdk.api.bean.FrameReverseStatus;
import com.lorreno.opensdk.api.bean.ModifyFrameReverseStatus;
import com.lorreno.opensdk.api.bean.WifiAround;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The camera cloud's open API (Constant.OPEN_API + method): each call posts {"params":{..., "token"}}
 * on the task pool, where the token is the cloud token given to ForemanSDK. The reply
 * {"result":{"code","msg","data"}} counts with code "0"; its bean, or the message otherwise, reaches
 * the callback on the main thread.
 */
public class Business {
    private static final String TAG = "Business";
    private static Business instance;
    /**
     * Bound to the main looper, so every callback runs on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Holds the application context from init, so the singleton keeps no activity alive.
     */
    private Context context;

    public interface BusinissCallback {
        void onSuccess(RetObject retObject);

        void onFailure(String msg);
    }

    public static class RetObject {
        public Object resp;
    }

    private Business() {
    }

    /**
     * synchronized keeps two threads from each creating an instance.
     */
    public static synchronized Business getInstance() {
        if (instance == null) {
            instance = new Business();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * 获取授权给当前用户的设备通道
     */
    public void getChannelListNew(BusinissCallback callback) {
        request("deviceBeAuthList", BeAuthDeviceList.Response.class, callback);
    }

    public void checkOnline(String deviceId, BusinissCallback callback) {
        request("deviceOnline", DeviceOnline.Response.class, callback, "deviceId", deviceId);
    }

    public void checkReverseStatus(String deviceId, int channelId, BusinissCallback callback) {
        request("frameReverseStatus", FrameReverseStatus.Response.class, callback,
                "deviceId", deviceId, "channelId", channelId);
    }

    public void setReverseStatus(String deviceId, int channelId, boolean reverse, BusinissCallback callback) {
        // The boolean becomes the direction string: true sends "reverse", false "normal".
        request("modifyFrameReverseStatus", ModifyFrameReverseStatus.Response.class, callback,
                "deviceId", deviceId, "channelId", channelId, "direction", reverse ? "reverse" : "normal");
    }

    public void getCurrentWifi(String deviceId, BusinissCallback callback) {
        request("currentDeviceWifi", CurrentDeviceWifi.Response.class, callback, "deviceId", deviceId);
    }

    public void getWifiAround(String deviceId, BusinissCallback callback) {
        request("wifiAround", WifiAround.Response.class, callback, "deviceId", deviceId);
    }

    public void connectWifi(String deviceId, String bssid, String ssid, String password, BusinissCallback callback) {
        request("controlDeviceWifi", Object.class, callback,
                "deviceId", deviceId, "bssid", bssid, "ssid", ssid, "password", password);
    }

    /**
     * The records of one channel, on the device's card or in the cloud; resp is a List of RecordInfo.
     */
    public void queryRecordList(String deviceId, int channelId, boolean cloud, BusinissCallback callback) {
        // Passing RecordInfo.class makes parse return a list read from data.records, for both
        // record APIs.
        request(cloud ? "queryCloudRecords" : "queryLocalRecords", RecordInfo.class, callback,
                "deviceId", deviceId, "channelId", channelId);
    }

    private void request(final String method, final Class<?> type, final BusinissCallback callback,
                         final Object... params) {
        // Read on the calling thread when the call is queued, not when the task runs.
        final String token = ForemanAgent.getTOKEN(context);
        TaskPoolHelper.addTask(new Runnable() {
            @Override
            public void run() {
                final RetObject ret = new RetObject();
                String error;
                try {
                    JSONObject body = new JSONObject();
                    // params alternate key and value, each key a String; a trailing unpaired key
                    // is skipped, so ("deviceId", "d1", "channelId", 2) gives
                    // {"deviceId":"d1","channelId":2}.
                    for (int i = 0; i + 1 < params.length; i += 2) {
                        body.put((String) params[i], params[i + 1]);
                    }
                    // Put last, so it replaces any pair that also used the key "token".
                    body.put("token", token);
                    // A reply that is not JSON or has no "result" object throws JSONException and
                    // ends as the data-error message.
                    JSONObject result = new JSONObject(post(Constant.OPEN_API + method,
                            new JSONObject().put("params", body).toString())).getJSONObject("result");
                    // Success needs code "0"; optString also turns a numeric 0 into "0", while a
                    // missing code gives "" and counts as failure.
                    if ("0".equals(result.optString("code"))) {
                        ret.resp = parse(result, type);
                        error = null;
                    } else {
                        // The server's msg when present, otherwise a fixed default failure
                        // message.
                        error = result.optString("msg", "请求失败");
                    }
                } catch (IOException e) {
                    Log.e(TAG, method + ": " + e.getMessage());
                    error = "网络异常";
                } catch (JSONException e) {
                    Log.e(TAG, method + ": " + e.getMessage());
                    error = "数据异常";
                }
                // Copied to a final local for the posted Runnable; null means success.
                final String msg = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (msg == null) {
                            callback.onSuccess(ret);
                        } else {
                            callback.onFailure(msg);
                        }
                    }
                });
            }
        });
    }

    private static Object parse(JSONObject result, Class<?> type) {
        // A missing data object, a missing records array or a null from JsonUtil.parseArray each
        // yield an empty, mutable ArrayList.
        if (type == RecordInfo.class) {
            JSONObject data = result.optJSONObject("data");
            JSONArray records = data == null ? null : data.optJSONArray("records");
            RecordInfo[] list = records == null ? null : JsonUtil.parseArray(records.toString(), RecordInfo.class);
            return list == null ? new ArrayList<RecordInfo>() : new ArrayList<>(Arrays.asList(list));
        }
        // Other types are parsed from the whole result object (code, msg and data), not from data
        // alone.
        return JsonUtil.parseObject(result.toString(), type);
    }

    private static String post(String url, String json) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Waits up to 15 s to connect and 30 s for each read.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(json.getBytes("UTF-8"));
            }
            // Any status other than 200 becomes an IOException, which request reports as a network
            // error.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            StringBuilder text = new StringBuilder();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"))) {
                // readLine drops line breaks, so a multi-line reply is joined into one line before
                // parsing.
                for (String line; (line = in.readLine()) != null; ) {
                    text.append(line);
                }
            }
            return text.toString();
        } finally {
            // Runs on every path, including after an exception above.
            conn.disconnect();
        }
    }
}
