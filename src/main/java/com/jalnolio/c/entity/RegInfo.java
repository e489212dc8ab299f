/*
 * Holds an int id together with a picture URL string.
 */
package com.jalnolio.c.entity;

public class RegInfo {
    public int _id;
    public String pic_url;
}
