/*
 * Describes an advertisement block: an int type, a picture and a URL as strings, and a list of
 * ForemanEntity records as its data.
 */
package com.jalnolio.c.qa.model;

import java.io.Serializable;
import java.util.List;

public class QaAdvertisementEntity implements Serializable {
    private int ad_type;
    private String ad_pic;
    private String ad_url;
    private List<ForemanEntity> ad_data;

    public int getAd_type() {
        return ad_type;
    }

    public String getAd_pic() {
        return ad_pic;
    }

    public String getAd_url() {
        return ad_url;
    }

    public List<ForemanEntity> getAd_data() {
        return ad_data;
    }
}
