/*
 * Implements Runnable itself rather than extending BaseRunnable, and catches any Exception from
 * UploadLog.uploadLog, only printing its stack trace; Errors still propagate.
 */
package com.prilania.cysdk.runnable;

import com.prilania.cysdk.beans.ExceptionLog;
import com.prilania.cysdk.collection.UploadLog;

/**
 * 上传（或缓存）一条异常日志。本身出错时不再上报，避免循环
 */
public class ExceptionRunnable implements Runnable {

    private final ExceptionLog log;

    public ExceptionRunnable(ExceptionLog log) {
        this.log = log;
    }

    @Override
    public void run() {
        try {
            UploadLog.uploadLog(log);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
