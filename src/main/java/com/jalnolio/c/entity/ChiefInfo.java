package com.jalnolio.c.entity;

import java.io.Serializable;

/**
 * 名称：ChiefInfo
 * 描述：经纪信息
 */
public class ChiefInfo implements Serializable {
	/**
	 * chief_id : 40684
	 * star_type : 0
	 * verify : 免费量房,免费预算
	 * year_num : 3年
	 * level : 0
	 * star : 4
	 */
	public String chief_id; // 工长ID
	public String pic_url; // 头像
	public String star_type; // 星级
	public String verify; // 已认证资质
	public String name;

	public String year_num;
	public String level; // 等级
	public String star; // 星级（新:1~4）
	/**
	 * The score range depends on the scheme: 1~50 in the old one, 5~20 in the new one.
	 */
	public String star_details; // 原始分数 1~50（新:5~20）

	/**
	 * A string flag. Compare it with "1", not the int 1.
	 */
	public String show_apply;//申请按钮 0不展示 1展示
	public String is_new; // 是否是新的工长
	/**
	 * An int, while show_apply and is_new in this class are strings.
	 */
	public int is_cart; // 是否在购物车：0 不在，1 在
	public String contract_last_month;//本月接单数量
	public String promise; // 不空住率
	public String ranks; // “不良”大于1为不良
	public String is_expected; // 是排期
	public String tags; // 标签
	public String hometown;

	/**
	 * Display text. It is not parsed here.
	 */
	public String update_time; // 信息更新时间

	//工长列表展示是否是工长，用于拼房
	public String user_identity = "0"; //0普通用户 1工长 2案例


}
