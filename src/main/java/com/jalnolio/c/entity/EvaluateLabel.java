/*
 * Serializable label tally: key, display name and count kept as a string.
 */
package com.jalnolio.c.entity;

import java.io.Serializable;

public class EvaluateLabel implements Serializable {
    public String key;// "device",
    public String name;// "装修",
    public String count;// "296"
}
