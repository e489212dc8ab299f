/*
 * Serializable payment line with amount, charges and description; the amounts are kept as strings.
 */
package com.jalnolio.c.entity;

import java.io.Serializable;

public class PayItem implements Serializable {
    public String amount; //49930",
    public String charges; //6",
    public String description;
}
