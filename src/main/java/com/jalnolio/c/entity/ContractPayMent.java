package com.jalnolio.c.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 名称：ContractPayMent
 * 描述：合同付款
 */
public class ContractPayMent implements Serializable {
	/**
	 * The total is display text, so formatting is done by the caller.
	 */
	public String value;//总费用 进行红色等处理
	public String name; //名字 老字段 事物
	public List<ContractPayMentTerm> content;
}
