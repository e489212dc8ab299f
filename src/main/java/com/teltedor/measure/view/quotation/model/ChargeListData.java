/*
 * Serializable charge-list data for a city: service packages plus discount and tax entries, where
 * taxes reuse the Discount type and are told apart by its type field.
 */
package com.teltedor.measure.view.quotation.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ChargeListData implements Serializable{
    public String city_id;
    public ArrayList<ServiceModel> service_package ;
    public ArrayList<Discount> discounts;
    public ArrayList<Discount> taxes;


    /**
     * type 0 marks a discount and type 1 a tax, which picks the unit label and allowed range in
     * the discount dialog; neither factory sets isChecked, so it stays false.
     */
    public static class Discount implements Serializable{

        public static Discount getDefaultDiscount(){
            Discount discount = new Discount();
            discount.name = "折扣折扣";
            discount.state = "0";
            discount.rate = 9;
            discount.type = 0;
            return discount;
        }

        public static Discount getDefaultTax(){
            Discount discount = new Discount();
            discount.name = "税税税税税";
            discount.state = "0";
            discount.rate = 0.9f;
            discount.type = 1;
            return discount;
        }

        public String name;
        public int type;
        public String state;
        public float rate;
        public boolean isChecked;
    }
}
