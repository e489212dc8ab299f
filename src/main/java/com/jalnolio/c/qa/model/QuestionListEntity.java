/*
 * One list response: a data_type int, the category and sort choices with their defaults, a default
 * tag, and the question items.
 */
package com.jalnolio.c.qa.model;

import java.io.Serializable;
import java.util.List;

public class QuestionListEntity implements Serializable {

    public int data_type;

    public List<QuestionCategoryEntity> categories;
    public QuestionCategoryEntity categories_default;
    public QALabelEntity tag_default;
    public List<SortEntity> sort;
    public List<QuestionAnswerEntity> list;
}
