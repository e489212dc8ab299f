package com.jalnolio.c.entity;

public class CollectionCaseMajor {
	/**
	 * individual_price : 0
	 * num : 2222
	 * shop : 111
	 * num_avg : 0
	 * price : 0
	 * brand :
	 * remark :
	 * size : 2231
	 */

	public String individual_price;
	public String num;
	public String shop;
	public String price;
	public String brand;
	public String remark;
	public String size;
	public String major_project; // 主材项目

	/**
	 * The code is a string, "1" to "3".
	 */
	public String buy_mode; // 购买方式：1 业主自购 2 预付板材价 3 含在总价(直接建议)
}
