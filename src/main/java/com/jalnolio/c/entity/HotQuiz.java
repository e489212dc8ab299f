/*
 * Quiz entry: int id, picture, question text and an int answer count.
 */
package com.jalnolio.c.entity;

public class HotQuiz {
    public int quiz_id;
    public String pic_url;
    public String quiz_content;
    public int answer_count;
}
