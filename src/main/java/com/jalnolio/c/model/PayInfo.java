/*
 * Serializable payment parameters: a link, a result URL, pay and back type codes, and whether this
 * is a payment.
 */
package com.jalnolio.c.model;

import java.io.Serializable;

/**
 * @description：支付信息
 */
public class PayInfo implements Serializable {
    public String resultUrl;
    public String link;
    public int payType;
    public int backType;

    public boolean isPay;


    /**
     * Parameters come in the order isPay, link, resultUrl, payType, backType, which is not the
     * field order. Passing the two URL strings swapped still compiles.
     */
    public PayInfo(boolean isPay, String link, String resultUrl, int payType, int backType) {
        this.resultUrl = resultUrl;
        this.link = link;
        this.payType = payType;
        this.backType = backType;
        this.isPay = isPay;

    }

    public String getResultUrl() {
        return resultUrl;
    }

    public String getLink() {
        return link;
    }

    public int getPayType() {
        return payType;
    }

    public int getBackType() {
        return backType;
    }

}
