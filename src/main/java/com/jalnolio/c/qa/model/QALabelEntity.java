/*
 * A Serializable tag pair of an int tag_id and its String value, read through getters.
 */
package com.jalnolio.c.qa.model;

import java.io.Serializable;

public class QALabelEntity implements Serializable {
    private int tag_id;
    private String value;

    public int getTag_id() {
        return tag_id;
    }

    public String getValue() {
        return value;
    }
}
