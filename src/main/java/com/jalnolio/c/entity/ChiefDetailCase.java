/*
 * One case under a chief: its id and picture URL.
 */
package com.jalnolio.c.entity;

public class ChiefDetailCase {
	/**
	 * case_id : 1852
	 */
	public String case_id;
	public String pic_url;
}
