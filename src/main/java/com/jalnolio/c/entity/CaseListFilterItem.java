/*
 * One filter option: an option id and the title shown for it.
 */
package com.jalnolio.c.entity;

import java.io.Serializable;

public class CaseListFilterItem implements Serializable {
    /**
     * id : 31
     * title : 70㎡以下
     */

    public String title; //以后台显示为准
    public String id;


}
