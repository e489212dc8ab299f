/*
 * Key/value pair for a bad label, held in EvaluateLabelAllDataLabel.bad.
 */
package com.jalnolio.c.entity;

public class EvaluateLabelAllDataBadLabel {
    public String key;
    public String value;
}
