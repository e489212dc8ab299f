/*
 * Wrapper for a list of CaseInfo summaries.
 */
package com.jalnolio.c.entity;

import java.util.List;

public class CaseList {
	public List<CaseInfo> case_list;
}
