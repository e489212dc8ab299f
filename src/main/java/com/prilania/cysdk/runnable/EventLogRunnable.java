/*
 * Keeps one log from construction and passes it to UploadLog.uploadLog each time doRun is called.
 */
package com.prilania.cysdk.runnable;

import com.prilania.cysdk.beans.BaseLog;
import com.prilania.cysdk.collection.UploadLog;

/**
 * 上传（或缓存）一条事件日志
 */
public class EventLogRunnable extends BaseRunnable {

    private final BaseLog log;

    public EventLogRunnable(BaseLog log) {
        this.log = log;
    }

    @Override
    public void doRun() {
        UploadLog.uploadLog(log);
    }
}
