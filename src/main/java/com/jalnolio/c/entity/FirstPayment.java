/*
 * Name and formatted value text of one first-payment line.
 */
package com.jalnolio.c.entity;

public class FirstPayment {
    public String name;// "材料加工费",
    public String value;// "￥565.1元"
}
