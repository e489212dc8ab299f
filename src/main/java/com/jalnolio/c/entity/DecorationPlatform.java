/*
 * One hyperlink entry with its link, description and icon strings.
 */
package com.jalnolio.c.entity;

public class DecorationPlatform {
    public String html_link;// 超链接
    public String html_desc;// 超链接描述
    public String html_icon;
}
