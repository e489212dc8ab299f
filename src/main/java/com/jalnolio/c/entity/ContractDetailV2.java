/*
 * Detail of one contract order: order and contract ids and serial numbers, the chief, payment and
 * completion flags, payment history with its sum, money stages and service fees, and the schedule.
 * Money breakdowns are MoneyTermContent lists, except contract_work_money, which is a single
 * ContractWorkMoney.
 */
package com.jalnolio.c.entity;

import java.io.Serializable;
import java.util.List;

public class ContractDetailV2 implements Serializable{
	/**
	 * order_id : 268
	 * contract_id : 173
	 * order_sn : 2016080511183166
	 * contract_sn : 24494577756930
	 * order_time : 2016-08-05 11:18:31
	 * chief_list :
	 * comment :
	 * contract_completion_status : false
	 * contract_payment_status : false
	 * contract_pay_history : [{"pay_time":"2016年08月19日 15:38","pay_desc":"补交款","pay_amount":"54321"},{"pay_time":"2016年08月09日 15:38","pay_desc":"首款","pay_amount":"8888888"}]
	 * contract_pay_sum : 9943209
	 * contract_money_stage : [{"hl_title":0,"name":"合同总金额","desc":null,"value":"￥6666666","content":null},{"hl_title":1,"name":"首款","desc":"17年02月14日","value":"￥3333333","content":null},{"hl_title":0,"name":"补款","desc":null,"value":"￥33333333","content":[{"name":"履约保障金","desc":null,"value":"￥55555544"}]}]
	 * service_fee : [{"hl_title":1,"name":"量房服务费","desc":"17年02月18日（用户委托）","value":"￥222222.00","content":[{"name":"量房费","desc":null,"value":"￥1000.00"},{"name":"勘察费","desc":null,"value":"￥2000.00"},{"name":"设计费","desc":null,"value":"￥199999.00"}]},{"hl_title":0,"name":"开工费","desc":null,"value":"￥88888.00","content":null}]
	 * contract_line : [{"reach_title":"量房","reach_time":"17年02月16日","reach_process":1,"is_document":1},{"reach_title":"开工","reach_time":"17年02月20日","reach_process":0,"is_document":0}]
	 * reach_list : [{"reach_title":"量房","reach_time":"17年02月16日","reach_process":1,"is_document":1},{"reach_title":"开工","reach_time":"17年02月20日","reach_process":0,"is_document":0}]
	 * contract_work_money : {"name":"合同总金额","value":"￥88888888","content":[{"name":"首款（签约前付）","value":"￥10101010","desc":"在合同签署前支付"},{"name":"一期款（开工前付）","value":"￥11111000","desc":"在开工前支付"},{"name":"二期款（铺贴完成付）","value":"￥22222000","desc":"在铺贴完成后支付"},{"name":"三期款（竣工清算付）","value":"￥33333000","desc":"在竣工清算付支付"}]}
	 */

	public String contract_desc;
	public String chief_desc_status;
	public ContractWorkMoney contract_work_money;
	public String order_id;
	/**
	 * Typed as Object, so its structure is not mapped; callers must cast or re-read it.
	 */
	public Object pay_link_params;

	/**
	 * Serial numbers stay strings; the 16-digit sample value is far beyond int range.
	 */
	public String order_sn;

	public String cancellations;

	public OrderChief chief_list;

	/**
	 * Plain boolean, so a missing value reads as false.
	 */
	public boolean contract_payment_status;

	public String contract_id;

	/**
	 * Holds ScheduleNode entries, as contract_line does; in the sample both carry the same nodes.
	 */
	public List<ScheduleNode> reach_list;

	/**
	 * In the sample, each fee group has a highlight flag, a name, date text, amount text and
	 * optional sub-items.
	 */
	public List<MoneyTermContent> service_fee;

	public String contract_sn;

	public String contract_detail_link;

	public List<ContractPayHistory> contract_pay_history;

	public String order_num;

	public String contract_pay_sum;

	/**
	 * Plain boolean, so a missing value reads as false.
	 */
	public boolean contract_completion_status;

	public List<ScheduleNode> contract_line;

	public List<MoneyTermContent> contract_money_stage;

	public String order_time;
}
