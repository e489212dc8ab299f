/*
 * Home icon entry with picture, title, link and description strings.
 */
package com.jalnolio.c.entity;

public class HomepageIcon {
    public String pic_url;
    public String title;
    public String link;
    public String description;
}
