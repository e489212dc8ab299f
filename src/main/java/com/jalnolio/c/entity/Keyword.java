package com.jalnolio.c.entity;

/**
 * xid and type are ints and default to 0 when absent.
 */
public class Keyword {
    public String keyword;// 关键字",
    public int xid;// 类型id
    public int type;// 搜索类型
}
