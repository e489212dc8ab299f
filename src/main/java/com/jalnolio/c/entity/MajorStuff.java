/*
 * Serializable main-material line: project, brand, price, unit, quantity, shop, remark and buy
 * mode, all kept as strings, so parse price and num before doing arithmetic.
 */
package com.jalnolio.c.entity;

import java.io.Serializable;

public class MajorStuff implements Serializable {
    public String major_project;//#":"主材项目",
    public String brand;//#":"品牌",
    public String price;//#":"0",
    public String size;//#":"平米",
    public String num;//#":"0",
    public String shop;//#":"品牌商（商场",
    public String remark;//#":"无",
    public String buy_mode;//#":"业主购买"
}
