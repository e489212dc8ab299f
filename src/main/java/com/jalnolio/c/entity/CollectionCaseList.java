/*
 * Wrapper for a list of CollectionCase entries.
 */
package com.jalnolio.c.entity;

import java.util.List;

public class CollectionCaseList {
	public List<CollectionCase> case_list;
}
