/*
 * Chief and contract data for a construction-management screen: order, contract and address ids,
 * the chief's name and contacts, the contract amount and the start date.
 */
package com.jalnolio.c.entity;

/**
 * 名称：ChiefInfo4Construction
 */
public class ChiefInfo4Construction {
	public int order_id;
	public int contract_id;
	public String pic_url;
	public int chief_id;
	public String chief_name;
	public String address;
	public int address_id;
	public int type; // 1：在建工地，2:交旧区域
	public String contract_amount; // 合同金额
	public String start_up_time; // 开工日期
	public String chief_mobile; // 工长电话
	public String chat_id; // 工长环信ID
}
