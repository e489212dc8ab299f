/*
 * One tab of an evaluation step: its key and display name.
 */
package com.jalnolio.c.entity;

public class EvaluateLabelAllDataTab {
    public String tab_key;
    public String tab_name;// "路线",
}
