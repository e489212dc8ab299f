/*
 * Response carrying the charge list both as a string and as a ChargeListData object.
 */
package com.teltedor.measure.view.quotation.model;

import java.io.Serializable;

public class ChargeListResp implements Serializable{
    public String chargelist_data;

    public ChargeListData chargelistdata;
    public String available;
    public String package_type;
}
