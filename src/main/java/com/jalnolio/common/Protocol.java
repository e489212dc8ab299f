/*
 * Builds request URLs and parameter sets for the HTTP API. A caller creates a Protocol with an
 * action name, chains add and addFile to fill the public map and fileParams, then calls toURL.
 * toURL adds fixed client, city, session and device parameters, signs the map with an MD5 token
 * and returns the base URL chosen by packURL from Config. The map and file list remain on the
 * instance after toURL.
 */
package com.jalnolio.common;

import android.app.ActivityManager;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.jalnolio.hive.util.AndroidUtil;
import com.jalnolio.hive.util.App;
import com.jalnolio.hive.util.MD5Util;
import com.talmevan.net.SHttpClient;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * 协议封装类
 */
public class Protocol {
    private static final String FORMAT = "UTF-8";

    /**
     * 根据协议名选择服务器并拼装URL
     * @param action 协议名
     * @return 完整的请求URL
     */
    private static String packURL(String action) {
        // The base defaults to the new-API server. The three lists are checked in order
        // (protocols, askProtocols, circleProtocols), each match overwrites server, so a later
        // list wins; names match ignoring case.
        String server = "";

        if (Config.test_server) {
            // 测试服务器
            server = Config.TEST_SERVER_IP;
            for (String str : Config.protocols) {
                if (str.equalsIgnoreCase(action)) {
                    server = Config.TEST_OLD_SERVER_IP;
                    break;
                }
            }

            for (String str : Config.askProtocols) {
                if (str.equalsIgnoreCase(action)) {
                    server = Config.TEST_ASK_SERVER_IP;
                    break;
                }
            }

            for (String str : Config.circleProtocols) {
                if (str.equalsIgnoreCase(action)) {
                    server = Config.TEST_CIRCLE_SERVER_IP;
                    break;
                }
            }
        } else {
            // 正式服务器
            server = Config.SERVER_IP;
            for (String str : Config.protocols) {
                if (str.equalsIgnoreCase(action)) {
                    server = Config.OLD_SERVER_IP;
                    break;
                }
            }
            for (String str : Config.askProtocols) {
                if (str.equalsIgnoreCase(action)) {
                    server = Config.ASK_SERVER_IP;
                    break;
                }
            }
            for (String str : Config.circleProtocols) {
                if (str.equalsIgnoreCase(action)) {
                    server = Config.CIRCLE_SERVER_IP;
                    break;
                }
            }
        }
        // An action that contains method= is appended as is. Ask and headline names get app/
        // first, and any other name becomes a method query. Example (production):
        // app.worker.homepage gives OLD_SERVER_IP + ?method=app.worker.homepage.
        if (action.contains("method=")) {
            return server + action;
        } else if (action.contains("customer.ask") || action.contains("worker.headline")) {
            return server + "app/" + action;
        } else {
            return server + "?method=" + action;
        }
    }

    /**
     * Looks up this pid among the running app processes; returns an empty string when no entry
     * matches.
     */
    public static String getProcessName() {
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) App.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName; //返回当前进程名
            }
        }
        return "";
    }

    /**
     * Joins the elements' string forms with commas and drops the trailing comma. Example: [a, b]
     * gives a,b; a null or empty list gives an empty string.
     */
    static String formatList(List list) {
        StringBuilder builder = new StringBuilder();
        if (list != null) {
            Iterator iter = list.iterator();
            while (iter.hasNext()) {
                Object e = iter.next();
                builder.append(e);
                builder.append(",");
            }
            int l = builder.length();
            if (l > 0) {
                builder.delete(l - 1, l);
            }
        }
        return builder.toString();
    }

    /**
     * 传参
     */
    public HashMap<String, String> map = new HashMap<String, String>();

    /**
     * 文件传参
     */
    public ArrayList<SHttpClient.FileParam> fileParams = new ArrayList<SHttpClient.FileParam>();

    /**
     * 协议名或请求地址
     */
    protected String action;

    public Protocol(String action) {
        this.action = action;
    }

    public static Protocol create(String action) {
        return new Protocol(action);
    }

    /**
     * Null or empty keys are ignored; the value is stored as given, even if null.
     */
    public Protocol add(String k, String v) {
        if (!TextUtils.isEmpty(k)) {
            map.put(k, v);
        }
        return this;
    }

    public Protocol add(String k, int v) {
        if (!TextUtils.isEmpty(k)) {
            map.put(k, String.valueOf(v));
        }
        return this;
    }

    /**
     * Stores the list as one comma-joined value; a null list is stored as an empty string.
     */
    public Protocol add(String k, List<String> list) {
        map.put(k, formatList(list));
        return this;
    }

    public Protocol addFile(String k, File v) {
        return addFile(k, "application/octet-stream", v);
    }

    /**
     * Empty keys are skipped. The key is URL-encoded as UTF-8 before the file parameter is built;
     * the one-file overload passes application/octet-stream.
     */
    public Protocol addFile(String k, String type, File v) {
        if (!TextUtils.isEmpty(k)) {
            try {
                fileParams.add(SHttpClient.file(URLEncoder.encode(k, FORMAT), v, type));
            } catch (UnsupportedEncodingException e) {
            }
        }
        return this;
    }

    public String toURL() {

        // 固定的参数
        map.put("plat", "2");
        // Example: SDK level 23 gives the value Android23.
        map.put("os", "Android" + Build.VERSION.SDK_INT);
        map.put("channel", AndroidUtil.getChannel());
        map.put("cver", String.valueOf(App.getVersionCode()));
        // 1 when the client type equals ccc, ignoring case; otherwise 2.
        map.put("ctype", App.getClientType().equalsIgnoreCase("ccc") ? "1" : "2");

        map.put("cspec", "");

        String code = App.getCityCode();
        String name = App.getCityName();
        String session = App.getSession();
        // City and session values are added only when non-empty, so when absent they are also left
        // out of the signed keys.
        if (!TextUtils.isEmpty(name)) {
            map.put("city_name", name);
        }
        if (!TextUtils.isEmpty(code)) {
            map.put("city_code", code);
        }
        if (!TextUtils.isEmpty(session)) {
            map.put("unique_cart", session);
        }
        // The device's Wi-Fi MAC address, read from the current connection info.
        WifiManager wm = (WifiManager) App.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String m_address = wm.getConnectionInfo().getMacAddress();
        map.put("m_address", m_address);
        // The token must be computed after the other parameters are in the map, because it signs
        // the map. app_key is added afterwards, so on a first call it is not among the signed
        // keys.
        map.put("token", getToken());
        map.put("app_key", App.getAppKey());

        return packURL(action);
    }

    private String getToken() {
        // Sorts keys in String order and concatenates each key with its value (a null value adds
        // the text null). It appends the secret, hashes with MD5 and upper-cases the result.
        // Example: {a=1, b=2} signs a1b2 followed by the secret.
        ArrayList<String> keyList = new ArrayList<String>(map.keySet());
        Collections.sort(keyList);
        StringBuilder builder = new StringBuilder();
        for (String key : keyList) {
            builder.append(key);
            builder.append(map.get(key));
        }
        builder.append(getSecret());
        return MD5Util.toMD5(builder.toString()).toUpperCase(Locale.getDefault());
    }

    /**
     * Builds key + Base64(key) + key, reverses the whole string and hashes it. It keeps the 16
     * characters at indices 9 through 24 of the hash string.
     */
    private String getSecret() {
        String key = App.getAppKey();
        StringBuilder base = new StringBuilder(key);
        byte[] encode = Base64.encode(key.getBytes(), Base64.NO_WRAP);
        base.append(new String(encode));
        base.append(key);
        String md5 = MD5Util.toMD5(base.reverse().toString()).substring(9, 25);
        return md5;
    }
}
