/*
 * Single scored item: name, a float score kept as a string, and a description.
 */
package com.jalnolio.c.entity;

public class EvaluateCommentInfo {
    public String name;// "装修",
    public String score;// "13.0", 浮点型
    public String describe;// "评论"
}
