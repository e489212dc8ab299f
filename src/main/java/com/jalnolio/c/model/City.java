/*
 * City record that sorts by the pinyin spelling of its name, so city lists can be put in
 * alphabetical order.
 */
package com.jalnolio.c.model;

import com.jalnolio.common.util.PinyinUtil;

import java.io.Serializable;

/**
 * @description：城市信息
 */
public class City implements Comparable<City>, Serializable {
    public String cityCode;
    public String cityName;
    public String cityShortName;
    public String cityPinyin;

    public City() {

    }

    public City(String cityCode, String cityName) {
        this.cityCode = cityCode;
        this.cityName = cityName;
        this.cityPinyin = PinyinUtil.getPinyin(cityName);
    }

    @Override
    public int compareTo(City another) {
        // Both cities need cityPinyin set. Only the two-argument constructor fills it, so a city
        // built empty throws NullPointerException here unless it is assigned.
        return cityPinyin.compareTo(another.cityPinyin);
    }
}
