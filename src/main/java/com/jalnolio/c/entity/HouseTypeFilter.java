package com.jalnolio.c.entity;

import java.io.Serializable;

/**
 * house_type is an int code paired with its display name.
 */
public class HouseTypeFilter implements Serializable {
    public int house_type;// 1
    public String name;// 一居室 厅 厕 厨(平方)
}
