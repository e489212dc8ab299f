/*
 * Serializable wrapper holding a list of cases and their count, kept as a string.
 */
package com.jalnolio.c.entity;

import java.io.Serializable;
import java.util.List;

public class RecommendCaseInfoList implements Serializable{
    public String count;
    public List<CaseInfo> case_list;
}
