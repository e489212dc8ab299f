/*
 * Key/value pair for a good label, held in EvaluateLabelAllDataLabel.good.
 */
package com.jalnolio.c.entity;

public class EvaluateLabelAllDataGoodLabel {
    public String key;
    public String value;
}
