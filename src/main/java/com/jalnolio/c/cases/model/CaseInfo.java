/*
 * Plain record for one case entry, delivered in lists by GetCaseListListener.onFinish.
 */
package com.jalnolio.c.cases.model;

public class CaseInfo {
	public String id;
	public String name;
	public int picCount;
	public String completedOn;
	public String picURL;
	public int likes;
}
