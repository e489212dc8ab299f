/*
 * Holds one recommended question for a list: id, type, title, description, logo, picture strings,
 * support and view counts, the text of one answer, the answer count and labels.
 */
package com.jalnolio.c.qa.model;

import java.util.List;

public class QARecommendEntity {

    private int question_id;
    /**
     * type has no getter, so nothing outside this class can read it.
     */
    private int type;
    private String title;
    private String description;
    private String logo;
    private List<String> pic_url;
    private int supports;
    private String content_answer_one;
    private int content_answer_num;
    private int views;
    /**
     * Labels reuse QALabelEntity, so each one carries a tag_id and a value.
     */
    private List<QALabelEntity> label;

    public int getQuestion_id() {
        return question_id;
    }

    public String getDescription() {
        return description;
    }

    public List<String> getPic_url() {
        return pic_url;
    }

    public int getSupports() {
        return supports;
    }

    public String getContent_answer_one() {
        return content_answer_one;
    }

    public int getContent_answer_num() {
        return content_answer_num;
    }

    public int getViews() {
        return views;
    }

    public List<QALabelEntity> getLabel() {
        return label;
    }

    public String getTitle() {
        return title;
    }
}
