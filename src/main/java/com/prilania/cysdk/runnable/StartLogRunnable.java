/*
 * Collects device and location details into one start message and hands it to UploadLog. Longitude
 * and latitude from ConstFile are turned into strings by concatenation. The DeviceHelper singleton
 * is fetched when the runnable is built, not when it runs.
 */
package com.prilania.cysdk.runnable;

import com.prilania.cysdk.beans.StartAppMsg;
import com.prilania.cysdk.collection.DeviceHelper;
import com.prilania.cysdk.collection.UploadLog;
import com.prilania.cysdk.consts.ConstFile;
import com.prilania.cysdk.utils.AppUtil;

public class StartLogRunnable extends BaseRunnable {
    private DeviceHelper device = DeviceHelper.getInstance();

    @Override
    public void doRun() {
        StartAppMsg msg = new StartAppMsg();
        msg.setPackageName(AppUtil.getPackageName());
        msg.setCpuInfo(device.getCpu());
        msg.setNetwork(device.getNetType());
        msg.setCarrier(device.getOperatorName());
        msg.setLon(ConstFile.longitude + "");
        msg.setLat(ConstFile.latitude + "");
        UploadLog.uploadLog(msg);
    }
}
