/*
 * Hot question topic: logo, title, int question id, text, and a preview of one answer with its
 * answer count.
 */
package com.jalnolio.c.entity;

public class HotTopic {
    // {img_domain}/file/{img_file}
    public String logo;
    public String title;
    public int question_id;
    public String description;
    public String content;
    public String content_answer_one;
    public String content_answer_user;
    public int content_answer_num;
}
