/*
 * One comment: owner name, relative comment time text and comment content.
 */
package com.jalnolio.c.entity;

public class DynamicComment {
    public String owner_name;
    public String comment_time;//1分钟前", 时间格式（1分钟前，10分钟前，1小时前，1天前）
    public String comment_content;//厉害"
}
