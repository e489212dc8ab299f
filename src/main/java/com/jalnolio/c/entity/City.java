package com.jalnolio.c.entity;

/**
 * 名称：City
 * 描述：城市选择关系
 */
public class City {
	/**
	 * cn_name : 深圳市
	 * en_short_name : shenzhen
	 * en_name : shenzhen_shi
	 * city_code : 5
	 */

	public String cn_name;
	public String en_short_name;
	public String en_name;
	/**
	 * A string code, e.g. "5" in the sample.
	 */
	public String city_code;

}
