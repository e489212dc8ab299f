/*
 * A sort option with an int id and a name, and toString returns that name.
 */
package com.jalnolio.c.qa.model;

import java.io.Serializable;

public class SortEntity implements Serializable {
    public int sort_id;
    public String sort_name;

    /**
     * 下拉选择框(SpinerPopWindow)显示的文字
     */
    @Override
    public String toString() {
        return sort_name;
    }
}
