/*
 * Promotion entry with picture URL, link and title for free design.
 */
package com.jalnolio.c.entity;

public class FreeDesign {
    public String pic_url;
    public String link;
    public String title;// "[免费2元版]设计就送鸟巢宝贝抽！",
}
