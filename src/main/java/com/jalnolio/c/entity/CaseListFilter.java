/*
 * One first-level case filter: a category name shown as the backend sends it, and its options as
 * CaseListFilterItem id/title pairs, such as the area ranges in the sample.
 */
package com.jalnolio.c.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 名称：CaseListFilter
 * 描述：案例筛选一级条目  customSpaceFilter
 */
public class CaseListFilter implements Serializable{


    /**
     * classify_name : 面积
     * data : [{"id":"31","title":"70㎡以下"},{"id":"32","title":"70-90㎡"},{"id":"33","title":"90-110㎡"},{"id":"34","title":"110-130㎡"},{"id":"35","title":"130-150㎡"},{"id":"36","title":"150-200㎡"},{"id":"37","title":"200㎡以上"}]
     */

    public String classify_name; //以后台显示为准

    /**
     * Option order is kept as received.
     */
    public List<CaseListFilterItem> data;

}
