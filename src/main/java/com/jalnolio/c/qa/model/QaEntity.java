/*
 * Holds a question summary: a title, content, lists of image and tag strings, answer and view
 * counts, and a recommend flag.
 */
package com.jalnolio.c.qa.model;

import java.util.List;

public class QaEntity {

    private String title;
    private String content;
    private List<String> imgs;
    private List<String> tags;
    private int answer;
    private int view;
    private boolean recommend;

    /**
     * Read through the boolean getter isRecommend, unlike QuestionAnswerEntity, which keeps
     * is_recommend as an int.
     */
    public boolean isRecommend() {
        return recommend;
    }

    public String getTitle() {
        return title;
    }

    public List<String> getImgs() {
        return imgs;
    }

    public String getContent() {
        return content;
    }

    public int getAnswer() {
        return answer;
    }

    public int getView() {
        return view;
    }

    public List<String> getTags() {
        return tags;
    }
}
