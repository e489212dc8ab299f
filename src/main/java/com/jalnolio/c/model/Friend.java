/*
 * Chat-list entry for one conversation partner, holding preview text, time and unread count;
 * toFriend fills the preview from an IM message.
 */
package com.jalnolio.c.model;

import com.jalnolio.common.im.SMessage;

/**
 * @description：单聊对象
 */


public class Friend {
    public String name;
    public String userId;
    public String headerUrl;
    public String lastMsg;
    public String lastTime;
    public int unRead;

    public String tel;
    public String deviceToken;

    public Type type;

    /**
     * Marks the entry as FRIEND and turns the message time into a string. Text shows its content,
     * audio and pictures show fixed placeholders, and any other type leaves lastMsg as it was.
     */
    public void toFriend(SMessage sMessage) {
        type = Type.FRIEND;
        lastTime = sMessage.time+"";
        switch (sMessage.type) {
            case TEXT:
                lastMsg = sMessage.content;
                break;

            case AUDIO:
                lastMsg = "[语音]";
                break;

            case PICTURE:
                lastMsg = "[图片]";
                break;
        }
    }

    public enum Type {
        FRIEND, NOTIFY, CONSULTING, COMPLAIN;
    }

}
