/*
 * A chief's schedule for one order: order number, chief, reached schedule nodes, room-service fee,
 * cancellation text and contract payment.
 */
package com.jalnolio.c.entity;

import java.util.List;

public class ChiefSchedule {
	public String order_sn;
	public OrderChief chief_list;
	public List<ScheduleNode> reach_list;
	public String chief_desc_status; //排期空为不显示 1显示
	public MoneyTermContent room_service;
	public String cancellations;
	public ContractPayMent contract_work_money;
}
