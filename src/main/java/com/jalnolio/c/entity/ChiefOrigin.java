/*
 * Holds only an origin title string.
 */
package com.jalnolio.c.entity;

public class ChiefOrigin {
	public String title; // 此值为0是表示无效
}
