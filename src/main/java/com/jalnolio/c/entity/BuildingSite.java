/*
 * Summary of one building site for lists: ids, coordinates as strings, house type, size and stage,
 * plus display fields such as name, picture and satisfied count.
 */
package com.jalnolio.c.entity;

import java.io.Serializable;

public class BuildingSite implements Serializable {
	public String building_site_id;
	public String chief_name;
	public String site;
	public String distance;
	public String address;
	public String latitude;
	public String longitude;
	public String house_type;
	public String size;
	public String stage;
	public String stage_name;
	/**
	 * Plain boolean, so it stays false unless the data sets it.
	 */
	public boolean nearby; //附近工地的筛选结果

	public String building_site_name; //工地名字
	public String schedule_describe;
	public String pic_url; //工地图片
	public String comment_num; //满意数量

}
