/*
 * Serializable list of CaseInfo items with a count kept as a string.
 */
package com.jalnolio.c.entity;

import java.io.Serializable;
import java.util.List;

public class FinishedCaseInfoList implements Serializable {
    public String count;
    public List<CaseInfo> list;
}
