/*
 * Measurement entry carrying only an int rating_id.
 */
package com.jalnolio.c.entity;

public class MeasureEntry {
    public int rating_id;// 43",
}
