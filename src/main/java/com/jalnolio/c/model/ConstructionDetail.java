/*
 * Public-field record for one construction update: publish time, audio, description, address,
 * progress, pictures and the worker involved, filled in directly by callers.
 */
package com.jalnolio.c.model;

import java.util.ArrayList;

public class ConstructionDetail {
	public String publishTime;
	public String dateS;
	public String audioURL;
	public String audioLength;
	public String description;
	public String houseAddress;
	public Worker worker;
	public String progress;
	public ArrayList<String> pictures;
	public String dateB;
	public int pictureCount;
}
