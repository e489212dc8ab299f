/*
 * Minor-material price string and a list of info strings.
 */
package com.jalnolio.c.entity;

import java.util.List;

public class CollectionCaseStuff {
	public String price;
	public List<String> info;
}
