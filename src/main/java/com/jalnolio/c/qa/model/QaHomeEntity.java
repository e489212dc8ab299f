/*
 * Gathers the home page data in one Serializable object: a single hot question, the category list,
 * the labels and the recommended question list. Each getter returns its field as stored, so any
 * part that was never set is null.
 */
package com.jalnolio.c.qa.model;

import java.io.Serializable;
import java.util.List;

public class QaHomeEntity implements Serializable {

    private HotTopicEntity question_hot;
    private List<QACategoryEntity> questionan_categories;
    private List<QALabelEntity> label;
    private List<QARecommendEntity> question_recommend;

    public HotTopicEntity getQuestion_hot() {
        return question_hot;
    }

    public List<QACategoryEntity> getQuestionan_categories() {
        return questionan_categories;
    }

    public List<QALabelEntity> getLabel() {
        return label;
    }

    public List<QARecommendEntity> getQuestion_recommend() {
        return question_recommend;
    }
}
