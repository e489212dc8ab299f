/*
 * Content of one update: a description plus two picture lists, large and regular.
 */
package com.jalnolio.c.entity;

import java.util.List;

public class BuildingDynamicItemInfo {
	/**
	 * dynamic_desc : 站内消息已改为先不进行推送，只在我的消息-工程消息中进行提示，审核中 不走站内消息和短信，只在我的消息-工程消息中提示
	 */
	public List<String> dynamic_large_pic;
	public String dynamic_desc;
	public List<String> dynamic_pic;

}
