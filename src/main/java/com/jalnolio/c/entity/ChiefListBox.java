package com.jalnolio.c.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 名称：ChiefListBox
 * 描述：和工长列表接口相匹配
 */
public class ChiefListBox implements Serializable {
	/**
	 * state : -1
	 * cart_num : 0
	 */
	public int state;//<!-- 0是上下线，1预约按钮，//2量房，3 抽奖，4 抽奖预约金 在建工地 5原价 -->
	public ChiefList chief_list;
	/**
	 * A string here, while cart_num is an int in ChiefBox and ChiefInfoSynopsisBox.
	 */
	public String cart_num;
	public String measure_desc; // 当前筛选条件下的默认没量套数
	/**
	 * Null when the response has no measure_list.
	 */
	public List<ChiefDetailData> measure_list; // 当前筛选条件下的默认没量套数
	public List<StarChief> star_chief; // 工长列表星级介绍
}
