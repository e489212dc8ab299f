/*
 * A list of chiefs, each linked to a contract.
 */
package com.jalnolio.c.entity;

import java.util.List;

public class ContractNotice {
	public List<ChiefWithContract> chief_list;
}
