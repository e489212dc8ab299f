/*
 * Holds one list response: code and msg status strings, a recordsTotal count kept as a String, and
 * a list of HouseLayoutEntity items, all read through plain getters.
 */
package com.teltedor.measure.bean;

import com.teltedor.measure.data.HouseLayoutEntity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 列表数据类
 */
public class ListData implements Serializable {
    public String recordsTotal;
    public String code;
    public String msg;
    public ArrayList<HouseLayoutEntity> data;

    public String getCode() {
        return code;
    }

    public ArrayList<HouseLayoutEntity> getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public String getRecordsTotal() {
        return recordsTotal;
    }
}
