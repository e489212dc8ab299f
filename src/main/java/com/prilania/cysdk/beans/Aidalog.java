/*
 * Builds the device-fingerprint log as a JSON object with short keys. It combines the common
 * fields inherited from BaseLog with the fingerprint and a creation timestamp. getData returns the
 * same text as toString.
 */
package com.prilania.cysdk.beans;

import com.prilania.cysdk.utils.StringUitl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告防作弊的设备指纹日志
 */
public class Aidalog extends BaseLog {

    private String deviceFingerprint;
    /**
     * Captured in epoch milliseconds when the object is created, not when it is serialized, so
     * repeated toString calls give the same t1.
     */
    private String time = String.valueOf(System.currentTimeMillis());

    public String getDeviceFingerprint() {
        // A null or empty fingerprint is sent as a single space, the same placeholder BaseLog uses
        // for empty fields.
        return StringUitl.isEmpty(deviceFingerprint) ? " " : deviceFingerprint;
    }

    public void setDeviceFingerprint(String deviceFingerprint) {
        this.deviceFingerprint = deviceFingerprint;
    }

    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("a", getAppId());
            jsonObject.put("b", getAppVersion());
            jsonObject.put("c", getChannelid());
            jsonObject.put("e", getDeviceid());
            jsonObject.put("g", getOs());
            jsonObject.put("t1", time);
            jsonObject.put("va", getDeviceFingerprint());
            jsonObject.put("u", getSdkVersion());
            jsonObject.put("s2", getSessionId());
        } catch (JSONException e) {
            // On an exception, the keys put so far are still serialized below.
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    @Override
    public String getData() {
        return toString();
    }
}
