/*
 * Serializable service line item for a quotation, holding tiered service and material prices, the
 * chosen price, material and quantity, and a selection flag. copy builds a new item from the
 * current field values; the other methods are getters, setters and a text dump.
 */
package com.teltedor.measure.view.quotation.model;

import java.io.Serializable;
import java.util.Arrays;

public class ServiceModel implements Serializable {
    public String no;               //服务的编号
    public String name;             //服务的名称
    public String type;
    public String subtype;
    public String unit;
    public float[] price_list;  //多档报价列表
    public String remarks;
    public String[] material_list;  //多档材料列表
    public String material;         //材料编号
    public float[] material_price_list; //材料多档报价
    public float material_price;    //材料价格
    public float price;             //报价

    public float count;             //数量
    public boolean isChecked;       //是否被选中

    /**
     * Copies every field except isChecked, so the copy always starts unselected; the three arrays
     * are shared by reference, so changing an element through either object shows in both.
     */
    public ServiceModel copy(){
        ServiceModel model = new ServiceModel();
        model.name = name;
        model.no = no;
        model.type = type;
        model.subtype = subtype;
        model.unit = unit;
        model.price = price;
        model.remarks = remarks;
        model.count = count;
        model.price_list = price_list;
        model.material = material;
        model.material_list = material_list;
        model.material_price = material_price;
        model.material_price_list = material_price_list;
        return model;
    }

    /**
     * Getters exist only for the material fields and isChecked; the other public fields are read
     * directly.
     */
    public String getMaterial() {
        return material;
    }

    public String[] getMaterial_list() {
        return material_list;
    }

    public float getMaterial_price() {
        return material_price;
    }

    public float[] getMaterial_price_list() {
        return material_price_list;
    }

    public boolean isChecked() {
        return isChecked;
    }

    /**
     * Sets the public isChecked field; copy does not carry this flag over to a new item.
     */
    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    /**
     * Takes an int while count is a float, so a fractional count such as 2.5 can only be set
     * through the public field.
     */
    public void setCount(int count) {
        this.count = count;
    }

    public void setMaterial(String material) {
        this.material = material;
    }

    public void setMaterial_list(String[] material_list) {
        this.material_list = material_list;
    }

    public void setMaterial_price(float material_price) {
        this.material_price = material_price;
    }

    public void setMaterial_price_list(float[] material_price_list) {
        this.material_price_list = material_price_list;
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

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    /**
     * Prints all fields, isChecked included, with the three arrays expanded element by element
     * through Arrays.toString; a null array prints as null.
     */
    @Override
    public String toString() {
        return "ServiceModel{" +
                "no='" + no + '\'' +
                ", name='" + name + '\'' +
                ", type='" + type + '\'' +
                ", subtype='" + subtype + '\'' +
                ", unit='" + unit + '\'' +
                ", price_list=" + Arrays.toString(price_list) +
                ", remarks='" + remarks + '\'' +
                ", material_list=" + Arrays.toString(material_list) +
                ", material='" + material + '\'' +
                ", material_price_list=" + Arrays.toString(material_price_list) +
                ", material_price=" + material_price +
                ", price=" + price +
                ", count=" + count +
                ", isChecked=" + isChecked +
                '}';
    }
}
