/*
 * One name/value pair for contract display.
 */
package com.jalnolio.c.entity;

public class ContractItem {
	public String name;
	public String value;
}
