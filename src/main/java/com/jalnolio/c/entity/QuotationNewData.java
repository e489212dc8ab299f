/*
 * Holds a new quotation's chief id, name, price, owner id and picture list.
 */
package com.jalnolio.c.entity;

import java.util.List;

public class QuotationNewData {
    public String chief_id;
    public String name;
    public String price;
    public String owner_id;
    public List<String> pic_url;
}
