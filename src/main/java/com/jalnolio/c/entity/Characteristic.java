/*
 * One chief feature tag: a title and a picture URL.
 */
package com.jalnolio.c.entity;

import java.io.Serializable;

public class Characteristic implements Serializable {
	/**
	 * title : 同程享
	 */
	public String title;
	public String pic_url;
}
