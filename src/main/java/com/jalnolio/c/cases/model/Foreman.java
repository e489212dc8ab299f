/*
 * Plain foreman summary record with string identity fields and integer counts.
 */
package com.jalnolio.c.cases.model;

public class Foreman {
    public String id;
    public String name;
    public String serviceAt;
    public String icon;
    public int works;
    public int years;
    public String from;
    public String level;
}
