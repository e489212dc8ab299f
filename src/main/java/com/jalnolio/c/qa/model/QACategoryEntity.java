/*
 * Holds one category's id, name and picture string.
 */
package com.jalnolio.c.qa.model;

public class QACategoryEntity {
    private int category_id;
    private String categories_name;
    private String pic_url;

    /**
     * Exposes category_id under the getter name getId.
     */
    public int getId() {
        return category_id;
    }

    public String getCategories_name() {
        return categories_name;
    }

    public String getPic_url() {
        return pic_url;
    }
}
