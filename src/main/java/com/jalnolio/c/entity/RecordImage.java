/*
 * Holds the two sizes of one record image, large and normal.
 */
package com.jalnolio.c.entity;

public class RecordImage {
    public String large;
    public String normal;
}
