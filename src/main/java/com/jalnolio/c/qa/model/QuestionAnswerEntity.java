/*
 * A list item with public fields for one question: its recommend flag held as an int, its counts,
 * one answer's user and text, pictures and labels.
 */
package com.jalnolio.c.qa.model;

import java.io.Serializable;
import java.util.List;

public class QuestionAnswerEntity implements Serializable {
    public int question_id;
    public String title;
    public int is_recommend;
    public int type;
    public String create_time;
    public String logo;
    public String description;
    public String content;
    public List<String> pic_url;
    public int supports;
    public String content_answer_one;
    public String content_answer_user;
    public int content_answer_num;
    public int views;
    public List<QALabelEntity> label;
}
