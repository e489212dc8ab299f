package com.jalnolio.c.entity;

public class BssInfoGood {
    /**
     * num : 1
     * goods_id : 10011
     * unit : 次
     * goods_name : 速效救心丸
     * create_time : 2011-11-10 11:33:24
     */

    public String num;
    /**
     * Every value is a string, including num and create_time, so callers must parse them before
     * use.
     */
    public String goods_id;
    public String unit;
    public String goods_name;
    public String create_time;
    
}
