/*
 * Holds one reply's display data with the same six fields and getters as AnswerEntity: avatar,
 * nickname, text, image strings, a time string and a praise count.
 */
package com.jalnolio.c.qa.model;

import java.util.List;

public class TopicReplyEntity {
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
