/*
 * Holds a topic summary: an image string, text, a reply count and a view count, readable only
 * through getters.
 */
package com.jalnolio.c.qa.model;

public class TopicEntity {
    private String img;
    private String content;
    private int reply;
    private int view;

    public String getImg() {
        return img;
    }

    public String getContent() {
        return content;
    }

    public int getReply() {
        return reply;
    }

    public int getView() {
        return view;
    }
}
