/*
 * Label with an int id and a name, nested in DynamicNode lists.
 */
package com.jalnolio.c.entity;

public class DynamicNodeLabel {
    public int label_id;
    public String label_name;// 施工改变",
}
