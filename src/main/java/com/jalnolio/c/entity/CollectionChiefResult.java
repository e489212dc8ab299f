/*
 * Collected chiefs, a monthly apply number as a string, and the cart count.
 */
package com.jalnolio.c.entity;

import java.util.List;

/**
 * 名称：CollectionChiefResult
 * 描述：收藏列表
 */
public class CollectionChiefResult {
	public List<CollectionChief> collection_list;
	public String month_apply_number;
	public int cart_num;
}
