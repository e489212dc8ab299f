/*
 * Serializable line item of a Cost; every field is a string, so price and num need parsing.
 */
package com.jalnolio.c.cases.model;

import java.io.Serializable;

public class PriceDetail implements Serializable{
    public String shop;
    public String major_project;
    public String size;
    public String brand;
    public String price;
    public String num;
    public String buy_mode;
    public String remark;
}
