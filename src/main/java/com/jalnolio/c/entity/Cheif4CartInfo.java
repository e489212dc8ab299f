/*
 * The cart's chief list plus a notice flag string.
 */
package com.jalnolio.c.entity;

import java.util.List;

public class Cheif4CartInfo {
	public List<Cheif4Cart> chief_list;
	////当工长最大预约数相同时，是否显示“无抽奖”
	public String notify_a;

}
