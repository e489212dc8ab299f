/*
 * Wraps a list of DetailAnswerEntity items in a Serializable holder that exposes the list through
 * a getter only.
 */
package com.jalnolio.c.qa.model;

import java.io.Serializable;
import java.util.List;

public class AnswerListEntity implements Serializable {

    private List<DetailAnswerEntity> content_answer;

    public List<DetailAnswerEntity> getContent_answer() {
        return content_answer;
    }
}
