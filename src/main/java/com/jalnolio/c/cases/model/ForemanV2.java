/*
 * Foreman list entry delivered by OnGetForemanListListener, with a String id, numeric ranks and a
 * label list.
 */
package com.jalnolio.c.cases.model;

import java.util.List;

public class ForemanV2 {
    public int auth;
    public int caseCount;
    public int commentCount;
    public double ranks;
    public String icon;
    public String id;
    public String name;
    public int isWork;
    public List<String> labels;
    public int works;
    public int years;
    public String from;
}
