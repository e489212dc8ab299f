/*
 * Answers connectivity questions using the application context's ConnectivityManager and
 * WifiManager. It reports whether any network is connected, whether the active one is Wi-Fi, and
 * the current Wi-Fi connection info. It also returns the security capabilities of the connected
 * network, found by matching its SSID in the latest scan results.
 */
package com.lorreno.demo.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

public class NetWorkUtil {
    public static boolean hasNetWork(Context context) {
        boolean hasNetWork = false;
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                hasNetWork = true;
            }
        }
        return hasNetWork;
    }

    public static boolean isWifi(Context mContext) {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            // Only the network type is checked, not isConnected, so the answer reflects the active
            // network's type whatever its connection state.
            return activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI;
        }
        return false;
    }

    /**
     * 获取Wifi信息
     *
     * @param context
     * @return
     */
    public static WifiInfo getWifiInfo(Context context) {
        WifiManager mWifiManager = getWifiManager(context);
        if (mWifiManager == null) {
            return null;
        }
        WifiInfo mWifiInfo = mWifiManager
                .getConnectionInfo();
        return mWifiInfo;
    }

    private static WifiManager getWifiManager(Context context) {
        WifiManager mWifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        return mWifiManager;
    }

    /**
     * 获取wifi加密
     *
     * @param context
     * @return
     */
    public static String getWifiCapabilities(Context context) {
        WifiInfo mWifiInfo = null;
        WifiManager mWifiManager = getWifiManager(context);
        mWifiInfo = getWifiInfo(context);
        ScanResult mScanResult = null;
        String capabilities = "";
        // Missing Wi-Fi info or SSID returns an empty string, while a connected SSID absent from
        // the scan results returns null, so callers can tell the two cases apart.
        if (mWifiInfo != null && mWifiInfo.getSSID() != null) {
            String ssid = mWifiInfo.getSSID();
            // The connection info reports the SSID wrapped in double quotes and scan results may
            // not, so quotes are stripped on both sides before comparing.
            ssid = ssid.replaceAll("\"", "");
            if (mWifiInfo.getSSID() != null && mWifiInfo.getSSID().replaceAll("\"", "").equals(ssid)) {
                List<ScanResult> mList = mWifiManager.getScanResults();
                if (mList != null) {
                    for (ScanResult result : mList) {
                        // The first scan result with the same SSID wins. capabilities is a string
                        // of bracketed tags such as [WPA2-PSK-CCMP][ESS].
                        if (result != null && result.SSID != null && result.SSID.replaceAll("\"", "").equals(ssid)) {
                            mScanResult = result;
                            break;
                        }
                    }
                }
            }

            if (mScanResult != null) {
                capabilities = mScanResult.capabilities;
            } else {
                capabilities = null;
            }
        } else {
            capabilities = "";
        }
        return capabilities;
    }

}
