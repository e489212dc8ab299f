/*
 * Pairs a chief string with a goods list; each BssInfoGood holds quantity, id, unit, name and
 * creation time, all as strings.
 */
package com.jalnolio.c.entity;

import java.util.List;

public class BssInfo {
    /**
     * goodslist : [{"num":"1","goods_id":"10011","unit":"次","goods_name":"速效救心丸","create_time":"2011-11-10 11:33:24"},{"num":"1","goods_id":"10011","unit":"次","goods_name":"速效救心丸","create_time":"2011-11-10 11:33:24"},{"num":"1","goods_id":"10011","unit":"次","goods_name":"速效救心丸","create_time":"2011-11-10 11:33:24"}]
     */

    public String chief;
    public List<BssInfoGood> goodslist;
}
