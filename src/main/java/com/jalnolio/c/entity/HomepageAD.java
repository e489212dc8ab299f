/*
 * Activity banner with picture URL, title and link.
 */
package com.jalnolio.c.entity;

public class HomepageAD {
    public String pic_url;
    public String title;
    public String link;
}
