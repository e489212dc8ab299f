/*
 * Label option with an int id and label name text.
 */
package com.jalnolio.c.entity;

public class EvaluateConfig {
    public int id;
    public String label_name;
}
