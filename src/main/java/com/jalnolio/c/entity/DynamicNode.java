/*
 * Like DynamicFilter, but with an int count and DynamicNodeLabel entries.
 */
package com.jalnolio.c.entity;

import java.util.List;

public class DynamicNode {
    public String dynamic_name;// 测量阶段",
    public int dynamic_num;// 1",
    public List<DynamicNodeLabel> dynamic_label;
}
