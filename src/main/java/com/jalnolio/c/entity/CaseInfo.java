/*
 * Summary of one design case for lists: id, picture, link, style, house type, area range and
 * title, plus distance, price and counts. Every field is a String, including the numeric-looking
 * ones.
 */
package com.jalnolio.c.entity;

import java.io.Serializable;

public class CaseInfo implements Serializable {
	/**
	 * case_id : 4330
	 * style : 美式
	 * house_type : 两居
	 * area : 104~120㎡
	 * title : NO.4月03号
	 */
	public String case_id;
	public String pic_url;
	public String link;
	public String style;
	public String house_type;
	public String area;
	public String title;

	public String distance;
	public String price;
	public String image_count;
	public String evaluate_count;
	/**
	 * Unlike BuildingSite.nearby, this is a String, not a boolean.
	 */
	public String nearby; //附近案例的筛选结果

	public String id; //案例的id

	public String site;
}
