/*
 * A public-field category with an id, a name and a picture, which can serve as a drop-down item
 * through toString.
 */
package com.jalnolio.c.qa.model;

import java.io.Serializable;

public class QuestionCategoryEntity implements Serializable {
    public int category_id;
    public String categories_name;
    public String pic_url;

    /**
     * 下拉选择框(SpinerPopWindow)显示的文字
     */
    @Override
    public String toString() {
        return categories_name;
    }
}
