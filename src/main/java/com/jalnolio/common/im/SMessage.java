/*
 * A plain data holder for one chat message, whose public fields callers fill directly. type
 * defaults to TEXT, so a message built with the no-argument constructor stays text until it is set
 * otherwise.
 */
package com.jalnolio.common.im;

/**
 * One chat message as the IM engine sends, receives and stores it.
 */
public class SMessage {

    public String targetID;
    public String remoteID;
    public long localID;
    public String content;
    public String localPath;
    public String audioLength;
    public long time;
    public int read;
    public boolean isOutgoing;
    public Type type = Type.TEXT;

    public SMessage() {
    }

    public SMessage(String targetID, String localPath, String content, Type type, String audioLength) {
        this.targetID = targetID;
        this.localPath = localPath;
        this.content = content;
        this.type = type;
        this.audioLength = audioLength;
    }

    /**
     * msg_type on the wire: 1 text, 2 audio, 3 picture.
     */
    public enum Type {
        TEXT(1), AUDIO(2), PICTURE(3);

        private final int value;

        Type(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Maps a wire value back to its constant by a linear scan. An unknown value, such as 0 or
         * 4, falls back to TEXT instead of throwing, unlike the built-in valueOf(String).
         */
        public static Type valueOf(int value) {
            for (Type type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return TEXT;
        }
    }
}
