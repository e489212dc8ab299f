/*
 * Plain holder of activity type, open type, login flag and target link strings.
 */
package com.jalnolio.c.entity;

public class Custom {
    public String activity_type;
    public String after_open_type;
    public String is_login;
    public String target_url;// 目标跳转链接
}
