package com.jalnolio.c.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 名称：ChiefSummary
 * 描述：经纪-简介内等级和其他
 */
public class ChiefSummary implements Serializable {
	public String verify;
	public String chief_name;
	public String chief_score; // 满意度
	/**
	 * A string here, unlike the int star in ChiefInfoSynopsisBox.
	 */
	public String star; // 星级（新2.0:1~4）
	public String star_type;
	public String pic_url; // 头像
	public int is_new; // 是否是新的工长：0 不是，1 是
	public int is_expected; // 是否是排期中：0 不是，1 是
	public List<ChiefSummarySpace> space_list;
	//和别的工长数据不同，星级不符合预期，发现后加上。
	public int mouth_contract_num;
	/**
	 * Stays 0 when absent.
	 */
	public int chief_id;
	//工长列表展示是否是工长，用于拼房
	public String user_identity = "0"; //0普通用户 1工长 2案例
	public String show_apply; //申请按钮 0不展示 1展示

}
