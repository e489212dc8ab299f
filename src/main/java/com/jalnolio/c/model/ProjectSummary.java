/*
 * One entry of a user's project list; DecorationInfoParser sets the three flags true only when the
 * source integer equals 1.
 */
package com.jalnolio.c.model;

public class ProjectSummary
{
	public String houseName;
	public String houseAddr;
	public String progress;
	public boolean isShow;
	public String projectId;
	public boolean hasWork;
	public boolean hasContract;
}
