/*
 * Runs CYConfig.checkConfig first, then stores false as the init status through CYIO's application
 * context, in that order on every doRun.
 */
package com.prilania.cysdk.runnable;

import com.prilania.cysdk.collection.CYConfig;
import com.prilania.cysdk.collection.CYIO;

/**
 * 初始化完成一段时间后清除“正在初始化”标记，并按已保存的服务端策略设置上传方式
 */
public class UpdateSDKInitStatusRunnable extends BaseRunnable {

    @Override
    public void doRun() {
        CYConfig.getInstance().checkConfig();
        CYConfig.setIsInitSDKStatus(CYIO.getInstance().getApplicationContext(), false);
    }
}
