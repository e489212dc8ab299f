/*
 * Describes one highlighted question: its int question_id, a description, a logo, an answer count,
 * and the user and text of one answer as strings. It has getters only and no setters.
 */
package com.jalnolio.c.qa.model;

import java.io.Serializable;

public class HotTopicEntity implements Serializable {
    private int question_id;
    private String description;
    private String logo;
    private int content_answer_num;
    private String content_answer_user;
    private String content_answer_one;

    public int getQuestion_id() {
        return question_id;
    }

    public String getDescription() {
        return description;
    }

    public String getLogo() {
        return logo;
    }

    public int getContent_answer_num() {
        return content_answer_num;
    }

    public String getContent_answer_user() {
        return content_answer_user;
    }

    public String getContent_answer_one() {
        return content_answer_one;
    }
}
