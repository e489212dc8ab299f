/*
 * Polls LogUtil.tempQueue until it returns null, saving lines in queue order, including lines
 * added while the loop runs.
 */
package com.prilania.cysdk.runnable;

import com.prilania.cysdk.utils.LogUtil;

/**
 * 把 LogUtil 队列中的调试日志写入本地文件
 */
public class LogRunnable extends BaseRunnable {

    @Override
    public void doRun() {
        String line;
        while ((line = LogUtil.tempQueue.poll()) != null) {
            LogUtil.saveLog2Local(line);
        }
    }
}
