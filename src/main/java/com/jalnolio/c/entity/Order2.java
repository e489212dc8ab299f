/*
 * Like Order, but with a single OrderChief instead of a list, and no address.
 */
package com.jalnolio.c.entity;

public class Order2{
  public int order_id;// "370",
  public String order_num;// "AX2017032400307",
  public String order_time;// "2018-04-25 17:22:00",
  public OrderChief chief_object;
}
