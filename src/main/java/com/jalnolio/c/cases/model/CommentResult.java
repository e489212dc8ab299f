/*
 * Rating summary with per-aspect score strings, an overall float level, and a list of nested
 * Comment entries holding nickname, content and time.
 */
package com.jalnolio.c.cases.model;

import java.util.ArrayList;

public class CommentResult {

    public String price;
    public String quality;
    public String service;
    public String progress;
    public String management;
    public String satisfaction;
    public int commentCount;
    public String foremanID;
    public float level;
    public ArrayList<Comment> comments;
    public String ranks;

    public static class Comment {
        public String nickname;
        public String content;
        public String time;
    }

}
