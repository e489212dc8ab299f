/*
 * A time string paired with its description.
 */
package com.jalnolio.c.entity;

/**
 * 名称：ContractLine
 * 描述：合同第一个界面的数据
 */
public class ContractLine {
	public String time;
	public String desc;
}
