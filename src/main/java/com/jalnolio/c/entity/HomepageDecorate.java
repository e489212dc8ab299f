/*
 * Decoration tip article; is_video, duration and click_count are numeric values kept as strings.
 */
package com.jalnolio.c.entity;

public class HomepageDecorate {
    public String title; //","没有卫生间也能装修淋浴房？",
    public String pic_url; // {img_domain}/file/{img_file}
    public String link;
    public String category_name; //穿衣",
    public String is_video; //0",
    public String duration; //0",
    public String click_count; //1",
}
