/*
 * Bundles a records_total count with a list of HousePicModel rows, and parse2json serializes the
 * whole holder to JSON with Gson.
 */
package com.teltedor.measure.bean;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 功能：户型列表数据
 **/
public class HouseRecord implements Serializable {
    public int records_total;
    public ArrayList<HousePicModel> records;

    public String parse2json() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

}
