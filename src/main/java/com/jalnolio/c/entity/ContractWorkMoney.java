/*
 * Groups a named work-money value with its list of ContractPayMentTerm entries.
 */
package com.jalnolio.c.entity;

import java.util.List;

public class ContractWorkMoney {
    public String value;
    public String name;
    public List<ContractPayMentTerm> content;
}
