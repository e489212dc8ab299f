/*
 * Three RegInfo option lists: decoration stage, family room and hobby style.
 */
package com.jalnolio.c.entity;

import java.util.List;

public class PerfectInformationOfRegister {
	public List<RegInfo> decoration_stage;
	public List<RegInfo> family_room;
	public List<RegInfo> hobby_style;
}
