/*
 * Sends the fingerprint page's console output to the SDK's debug log.
 */
package com.prilania.cysdk.ads.listeners;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

import com.prilania.cysdk.utils.LogUtil;

/**
 * 指纹页的控制台输出写入 SDK 调试日志
 */
public class MyWebChromeClient extends WebChromeClient {

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        LogUtil.d("CYAds", consoleMessage.message());
        // Returning true marks the message as handled.
        return true;
    }
}
