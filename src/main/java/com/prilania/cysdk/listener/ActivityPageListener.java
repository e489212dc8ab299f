/*
 * One callback with no arguments and no result, to be implemented.
 */
package com.prilania.cysdk.listener;

/**
 * 原生页面日志发送完成的回调
 */
public interface ActivityPageListener {
    void onActivityPageSendEnd();
}
