/*
 * One progress update: comment count, label, time and int id, with its text and pictures in
 * dynamic_data.
 */
package com.jalnolio.c.entity;

public class BuildingDynamicItem {
	/**
	 * comment_count : 16
	 * dynamic_label : 2017, 4月
	 * dynamic_time : 6月26日 15:51
	 * dynamic_id : 502
	 */
	public String comment_count;
	public String dynamic_label;
	public BuildingDynamicItemInfo dynamic_data;
	public String dynamic_time;
	public int dynamic_id;
}
