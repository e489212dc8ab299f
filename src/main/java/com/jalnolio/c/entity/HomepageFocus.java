/*
 * Focus banner holding only a picture URL and its link.
 */
package com.jalnolio.c.entity;

public class HomepageFocus {
    public String pic_url;
    public String link;
}
