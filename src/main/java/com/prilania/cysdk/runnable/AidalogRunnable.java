/*
 * Uploads a log that carries the device fingerprint given at construction, then sets the config
 * flag that allows ads logs to be sent. If uploadLog throws, BaseRunnable catches it and the flag
 * stays unset.
 */
package com.prilania.cysdk.runnable;

import com.prilania.cysdk.beans.Aidalog;
import com.prilania.cysdk.collection.CYConfig;
import com.prilania.cysdk.collection.UploadLog;

public class AidalogRunnable  extends BaseRunnable{//发送用户标识

    private String deviceFingerprint;
    public AidalogRunnable(String deviceFingerprint) {
        super();
        this.deviceFingerprint = deviceFingerprint;
    }

    @Override
    public void doRun() {
        Aidalog log=new Aidalog();
        log.setDeviceFingerprint(deviceFingerprint);
        UploadLog.uploadLog(log);//发送用户标识

        CYConfig.getInstance().setSendAdsLogFlag(true);

    }
}
