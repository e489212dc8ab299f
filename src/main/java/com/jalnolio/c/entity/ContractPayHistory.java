/*
 * One payment: its time, description, an amount held as a double, and its pay items.
 */
package com.jalnolio.c.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 名称：ContractPayHistory
 * 描述：支付的明细
 */
public class ContractPayHistory implements Serializable {
	public String pay_time;
	public String pay_desc;
	public double pay_amount;
	public List<PayItem> pay_item;
}
