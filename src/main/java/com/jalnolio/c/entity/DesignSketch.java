/*
 * Holds only the picture URL of one design sketch image.
 */
package com.jalnolio.c.entity;

public class DesignSketch {
    public String pic_url;
}
