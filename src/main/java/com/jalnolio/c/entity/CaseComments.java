/*
 * A comment count, held as a string, and the list of CaseComment entries.
 */
package com.jalnolio.c.entity;

import java.util.List;

public class CaseComments {
	public String count;
	public List<CaseComment> comment_list;
}
