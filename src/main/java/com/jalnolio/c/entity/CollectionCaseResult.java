/*
 * Collected cases, a monthly apply number as a string, and the cart count.
 */
package com.jalnolio.c.entity;

import java.util.List;

/**
 * 名称：CollectionCaseResult
 * 描述：收藏案例
 */
public class CollectionCaseResult {
	public List<CollectionCase> collection_list;
	public String month_apply_number;
	public int cart_num;
}
