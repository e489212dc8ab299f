/*
 * One screening option: a title and an id.
 */
package com.jalnolio.c.entity;

public class ChiefScreenData {
	public String title;
	public String id;
}
