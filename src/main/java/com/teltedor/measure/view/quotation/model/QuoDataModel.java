/*
 * Serializable quotation payload: a tax entry, a discount, a buyout price, a service charge
 * breakdown and a list of quotations, each holding area values, a category and its services.
 */
package com.teltedor.measure.view.quotation.model;

import java.io.Serializable;
import java.util.ArrayList;

public class QuoDataModel implements Serializable{
    public ChargeListData.Discount tax ;
    public float discount; //折扣
    public float buyout_price;
    public ServiceCharge service_charge;
    public ArrayList<QuotationModel> details;

    /**
     * Declared non-static, so each instance is tied to an enclosing QuoDataModel instance.
     */
    public class QuotationModel implements Serializable{
        public String id;                   //单子id
        public float[] area_list;           //空间面积
        public String category;
        public ArrayList<ServiceModel> services;
    }

    public static class ServiceCharge implements Serializable{
        public float platform; //平台信息服务费
        public float supervisor;
        public float supervision;
    }

}
