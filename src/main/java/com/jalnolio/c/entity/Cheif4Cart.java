/*
 * One chief entry in the cart: id, picture, star and verification data, experience, service area
 * and tags, all as strings. hasFull starts false and user_identity starts "0", and both keep those
 * values unless the data sets them.
 */
package com.jalnolio.c.entity;

import java.io.Serializable;

/**
 * 名称：Cheif4Cart
 */
public class Cheif4Cart implements Serializable {
	public String chief_id;
	public String pic_url;
	public String star_type;
	public String verify;
	public String name;
	public String year_num;
	public String level;
	public String star;
	public String service_area;

	public String update_time;

	public String star_details;


	public String is_new;
	public String contract_last_month;
	public String promise;
	public String ranks;
	public String is_expected;
	public String tags;
	public String place;
	public String hometown;
	/**
	 * 购物车 下单就满
	 */
	public boolean hasFull = false;

    //是否是工长，用于拼房
    public String user_identity = "0"; //0普通用户 1工长 2案例

}
