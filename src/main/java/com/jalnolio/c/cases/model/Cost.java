/*
 * Serializable cost breakdown of PriceDetail line items plus price strings, held by
 * CaseDetail.costs.
 */
package com.jalnolio.c.cases.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Cost implements Serializable{
    public ArrayList<PriceDetail> details;
    public String priceMain;
    public String priceOther;
    public String others;
    public String priceTotal;
}
