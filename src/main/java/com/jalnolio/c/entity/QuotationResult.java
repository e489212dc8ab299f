/*
 * Groups the three quotation variants; nothing is set here, so each reference stays null until
 * assigned.
 */
package com.jalnolio.c.entity;

public class QuotationResult {
    public QuotationAfwData afw_data;
    public QuotationNewData new_data;
    public QuotationOldData old_data;
}
