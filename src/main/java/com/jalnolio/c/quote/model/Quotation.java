/*
 * Serializable summary of a quotation; every string field starts as an empty string rather than
 * null.
 */
package com.jalnolio.c.quote.model;

import java.io.Serializable;

public class Quotation implements Serializable
{
	public String id = "";
	public String name = "";
	public String modifyOn = "";
	public String clientName = "";
	public String clientID = "";
	public String houseType = "";
	public String previewURL = "";
	public boolean isTop;
	public boolean sent;
}
