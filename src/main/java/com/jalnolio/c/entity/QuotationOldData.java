/*
 * Holds an old quotation's name, owner name, int id and quote, and its house list.
 */
package com.jalnolio.c.entity;

import java.util.List;

public class QuotationOldData {
    public String quotation_name;
    public String owner_name;
    public int quotation_id;
    public int quote;
    public List<QuotationHouse> quotation_house_list;
}
