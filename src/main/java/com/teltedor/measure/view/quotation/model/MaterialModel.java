/*
 * Serializable material entry with a unit price, a quantity and an optional array of tiered
 * prices, plus setters and a one-line text dump.
 */
package com.teltedor.measure.view.quotation.model;

import java.io.Serializable;
import java.util.Arrays;

public class MaterialModel implements Serializable{
    public String no;               //材料编号
    public String name;             //材料名称
    public String unit;             //单位
    public float price;             //单价
    public float count;//数量
    public float[] price_list;      //材料价格单
    public String type;
    public String remarks;

    /**
     * Builds a fixed sample material of count 10 at price 80; price_list and type stay null, which
     * toString prints as null.
     */
    public static MaterialModel testModel(){
        MaterialModel model = new MaterialModel();
        model.no = "edxsewds2332423";
        model.name = "地板";
        model.unit = "m2";
        model.remarks = "中等地板材料";
        model.count = 10;
        model.price = 80;
        return model;
    }

    /**
     * Takes an int although count is a float, so a fractional quantity can only be set by
     * assigning the field directly.
     */
    public void setCount(int count) {
        this.count = count;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public void setPrice_list(float[] price_list) {
        this.price_list = price_list;
    }


    public void setType(String type) {
        this.type = type;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setRemarks(String remarks){
        this.remarks = remarks;
    }

    /**
     * Lists each field except count; price_list goes through Arrays.toString, so its elements
     * appear rather than an array identity.
     */
    @Override
    public String toString() {
        return "[no="+no
                + ";name="+name
                + ";unit="+unit
                + ";price="+price
                + ";price_list="+Arrays.toString(price_list)
                + ";type="+type
                + ";remarks="+remarks
                + "]";
    }

}
