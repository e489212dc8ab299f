/*
 * Serializable holder of a single pay_link string.
 */
package com.jalnolio.c.entity;

import java.io.Serializable;

public class PayLink implements Serializable {
    public String pay_link;
}
