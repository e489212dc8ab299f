/*
 * Named dynamic group with its count kept as a string and its labels.
 */
package com.jalnolio.c.entity;

import java.util.List;

// 查看全部 弹框内容实体
public class DynamicFilter {
    public String dynamic_name;
    public String dynamic_num;
    public List<DynamicLabel> dynamic_label;
}
