/*
 * Label with a string id and display name, held in DynamicFilter lists.
 */
package com.jalnolio.c.entity;

public class DynamicLabel {
    public String nlabel_id;
    public String label_name;
}
