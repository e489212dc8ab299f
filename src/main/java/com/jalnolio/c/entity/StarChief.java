/*
 * Serializable profile of a chief, made mostly of string fields for level, years, ranks, star
 * rating, tags and flags; is_cart is the only int field.
 */
package com.jalnolio.c.entity;

import java.io.Serializable;

public class StarChief implements Serializable{
    public String chief_id;
    public String verify;
    public String name;
    public String level;
    public String year_num;
    public String promise;
    public String pic_url;
    public String hometown;
    public String ranks;
    public String star_type;
    public String star;//3.5		装修之星等级（小数点后为半颗星）
    public String star_details;//		装修星级等级定义（热装、酷装、睿装、魅装、绮装、钻装）
    public String update_time;//最后一次更新时间
    public String contract_last_month;
    public String is_new;
    public String is_expected;//是否是期望开工现场	0 否
    public String tags;
    public int is_cart;//是否在购物车				                                            0 否
    /**
     * Starts as "0", while every other field stays null or 0 until assigned.
     */
    public String user_identity = "0";

}
