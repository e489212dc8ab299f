/*
 * Holds one answer's display data in read-only fields: avatar, nickname, text, a list of image
 * strings, a time string and a praise count. It has no setters and no constructor, so only
 * reflection can fill them.
 */
package com.jalnolio.c.qa.model;

import java.util.List;

public class AnswerEntity {
    private String avatar;
    private String nickname;
    private String content;
    private List<String> imgs;
    private String time;
    private int praise;

    public String getAvatar() {
        return avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public String getContent() {
        return content;
    }

    public List<String> getImgs() {
        return imgs;
    }

    public String getTime() {
        return time;
    }

    public int getPraise() {
        return praise;
    }
}
