/*
 * Wraps a room connection behind start, stop and sendEvent. start logs the room number and passes
 * onError to UIHandler.postRun, and the open flag gates both stop and sendEvent.
 */
package com.prilania.cysdk.collection;

import com.prilania.cysdk.appInfo.UIHandler;
import com.prilania.cysdk.utils.LogUtil;

import java.util.List;

/**
 * Web 圈选的房间连接。圈选服务的地址不在本 SDK 中，start 直接报告连接失败（onError），
 * 状态保持关闭、非编辑模式，sendEvent 因此不会发送
 */
public class WebSocketProxy {

    private final String roomNumber;
    private final Runnable onOpen;
    private final Runnable onError;
    private final Runnable onClose;
    private boolean open;
    private boolean editMode;

    public WebSocketProxy(String roomNumber, Runnable onOpen, Runnable onError, Runnable onClose) {
        this.roomNumber = roomNumber;
        this.onOpen = onOpen;
        this.onError = onError;
        this.onClose = onClose;
    }

    public void start() {
        LogUtil.e("WebSocketProxy", "no web circle service for room " + roomNumber);
        UIHandler.postRun(onError);
    }

    public void stop() {
        // stop acts only while open; it clears both flags and posts onClose, so a repeated call
        // does not repeat onClose.
        if (open) {
            open = false;
            editMode = false;
            UIHandler.postRun(onClose);
        }
    }

    public boolean isOpen() {
        return open;
    }

    public boolean isInEditMode() {
        return editMode;
    }

    public void sendEvent(String type, String message, List list, ViewNode viewNode) {
        // Events are only logged as type:message, and only while open.
        if (!open) {
            return;
        }
        LogUtil.i("WebSocketProxy", type + ":" + message);
    }
}
