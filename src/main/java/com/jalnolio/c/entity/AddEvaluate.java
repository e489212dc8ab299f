/*
 * One appended review: its text and the date it was added.
 */
package com.jalnolio.c.entity;

import java.io.Serializable;

public class AddEvaluate implements Serializable {
	/**
	 * content : 设计师办事不拖沓，回复快，能科学规划，后期还会联络的。
	 * add_time : 2016-11-16
	 */
	public String content;
	public String add_time;
}
