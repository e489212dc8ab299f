/*
 * A count plus a list of ChiefDetailData entries.
 */
package com.jalnolio.c.entity;

import java.io.Serializable;
import java.util.List;

public class ChiefList implements Serializable {
	public int count;
	public List<ChiefDetailData> data;
}
