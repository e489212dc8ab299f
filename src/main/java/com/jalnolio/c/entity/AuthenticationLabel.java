/*
 * One authentication badge: a title, a picture URL and whether its icon is shown.
 */
package com.jalnolio.c.entity;

import java.io.Serializable;

public class AuthenticationLabel implements Serializable {
	/**
	 * title : 匠心奖章
	 */
	public String title;
	public String pic_url;
    /**
     * 是否展示图标（1-展示，0-不展示）
    */
	public int is_show;
}
