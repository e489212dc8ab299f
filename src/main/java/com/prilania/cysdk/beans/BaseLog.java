/*
 * Supplies the common fields every upload log carries: app id, version, channel, device id, OS,
 * SDK version and session id. Each getter reads shared configuration or device state at the moment
 * it is called. Subclasses choose which fields to include and format them in getData.
 */
package com.prilania.cysdk.beans;

import android.os.Build;

import com.prilania.cysdk.collection.CYConfig;
import com.prilania.cysdk.collection.DeviceHelper;
import com.prilania.cysdk.consts.ConstFile;
import com.prilania.cysdk.utils.SessionHelper;
import com.prilania.cysdk.utils.StringUitl;

/**
 * 所有日志的公共字段；getData 给出上传用的 JSON 文本
 */
public abstract class BaseLog {

    private String sessionId;

    public abstract String getData();

    public String getAppId() {
        DeviceHelper helper = DeviceHelper.getInstance();
        // A missing DeviceHelper or an empty app id becomes a single space, so the field is never
        // empty.
        return helper == null || StringUitl.isEmpty(helper.getAppid()) ? " " : helper.getAppid();
    }

    public String getAppVersion() {
        return StringUitl.isEmpty(CYConfig.sAppVersion) ? " " : CYConfig.sAppVersion;
    }

    public String getChannelid() {
        // Guards a missing CYConfig instance as well as an empty channel; both give a space.
        String channel = CYConfig.getInstance() == null ? null : CYConfig.getInstance().getChannel();
        return StringUitl.isEmpty(channel) ? " " : channel;
    }

    public String getDeviceid() {
        DeviceHelper helper = DeviceHelper.getInstance();
        // Only a missing helper maps to a space here; the UUID itself is returned as it is.
        return helper == null ? " " : helper.getDeviceUuid();
    }

    public String getDevice() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public String getOs() {
        return "Android";
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getSdkVersion() {
        return ConstFile.SDK_VERSION;
    }

    /** 未单独设置时取当前会话 */
    public String getSessionId() {
        // An explicitly set id wins. Otherwise the session current at read time is used, so an
        // unset log picks up a newer session if it is serialized later.
        return StringUitl.isEmpty(sessionId) ? SessionHelper.getSessionId() : sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
