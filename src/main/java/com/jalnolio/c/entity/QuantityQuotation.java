/*
 * Quotation section that holds only a list of Order entries.
 */
package com.jalnolio.c.entity;

import java.util.List;

public class QuantityQuotation {
    public List<Order> order_list;
}
