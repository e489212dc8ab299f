/*
 * Describes one quotation room item; item_num and item_price are ints while the max and min prices
 * are strings.
 */
package com.jalnolio.c.entity;

public class QuotationRoomItem {
    public String item_name;
    public String item_unit;
    public String item_goods_name;
    public int item_id;
    public String item_code;
    public int item_num;
    public int item_price;
    public String item_max_price;
    public String item_min_price;
    public String item_note;
}
