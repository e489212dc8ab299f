/*
 * One screening group: a title and its ChiefScreenData options.
 */
package com.jalnolio.c.entity;

import java.util.List;

public class ChiefScreen {
	public String title;//城市名称 城市code
	public List<ChiefScreenData> data;
}
