/*
 * Display model for one chat bubble. It is built from an IM SMessage by copying its ids, time,
 * read flag, content and local path, then deriving the direction and content type. Outgoing
 * messages take the signed-in user's id as targetID, so AccountManager must hold an account when
 * one is converted.
 */
package com.jalnolio.c.model;

import com.jalnolio.c.manager.AccountManager;
import com.jalnolio.common.im.SMessage;

/**
 * @description：显示消息
 */
public class Message {


    public SMessage sMessage;
    //消息id
    public long localID;
    //消息id(data-id)
    public String remoteID;

    public String id;
    //消息发送时间
    public long sentTime;
    //消息内容
    public String content;
    public int read;
    //发送进度
    public SendSate sendSate = SendSate.SEND_DEFAULT;
    // enum(1:文本2:音频3:图片)
    public ContentType contentType;
    public String voiceLength;
    //消息属性目前有 收,发,时分
    public Face face;
    public String targetID;
    //本地文件
    public String localPath;
    public int imageWidth;
    public int imageHeight;

    public Message() {
    }

    public Message(SMessage message) {
        this.sMessage = message;

        this.localID = message.localID;
        this.remoteID = message.remoteID;
        this.sentTime = message.time;
        this.read = message.read;
        this.content = message.content;
        this.localPath = message.localPath;

        if (message.isOutgoing) {

            this.face = Face.OUTGOING;
            this.targetID = AccountManager.getInstance().getAccount().userid;

        } else {

            this.face = Face.INCOMING;
            this.targetID = message.targetID;
        }


        // Text, audio and picture map to TEXT, AUDIO and IMAGE. Any other SMessage type leaves
        // contentType null, and only audio copies a voice length.
        switch (message.type) {
            case TEXT:
                contentType = ContentType.TEXT;
                break;

            case AUDIO:
                contentType = ContentType.AUDIO;
                this.voiceLength = message.audioLength;
                break;
            case PICTURE:
                contentType = ContentType.IMAGE;
                break;

        }

    }


    public enum Face {
        OUTGOING, // 发送出去的消息.
        INCOMING,  //收到的消息.
        /**
         * The constructor only ever picks OUTGOING or INCOMING, never SHOWTIME.
         */
        SHOWTIME  //显示时间

    }

    public enum ContentType {


        TEXT(1),
        AUDIO(2),
        IMAGE(3);

        public int value;

        private ContentType(int value) {
            this.value = value;
        }

        @Override
        public String toString() {
            // Gives the numeric code as text, so AUDIO prints as "2".
            return String.valueOf(value);
        }
    }

    public enum SendSate {

        SENDING, SEND_ERROR, SEND_DEFAULT,

    }
}
