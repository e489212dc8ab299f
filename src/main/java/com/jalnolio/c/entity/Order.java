/*
 * Order with an int id, order number and time strings, a DecorationAddress and a list of
 * OrderChief entries.
 */
package com.jalnolio.c.entity;

import java.util.List;

public class Order{
    public int order_id;// "370",
    public String order_num;// "AX2017032400307",
    public String order_time;// "2018-04-25 17:22:00",
    public DecorationAddress address;
    public List<OrderChief> chief_list;
}
