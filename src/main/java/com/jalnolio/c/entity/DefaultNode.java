/*
 * One progress node with name, description and its own schedule number.
 */
package com.jalnolio.c.entity;

public class DefaultNode {
    public String node;// 下单
    public String desc;
    public int now_schedule;
}
