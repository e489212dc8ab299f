package com.jalnolio.c.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 名称：ChiefDetailData
 * 描述：经纪信息
 */
public class ChiefDetailData implements Serializable {

	public String chief_id; // 工长ID
	public String pic_url; // 头像
	public String star_type; // 星级
	// 认证（
	public String level;
	public String star; // 星级（新:1~4）
	public String name;

	public String is_new; // 是否是新的工长
	/**
	 * An int, unlike most flags in this class, which are strings. It stays 0 when absent.
	 */
	public int is_cart;
	public String contract_last_month;//本月接单数量
	public String promise; // 不空住率
	public String year_num;
	/**
	 * A string. It must be parsed before the "greater than 1" check can be applied.
	 */
	public String ranks; // “不良”大于1为不良
	public String is_expected; // 是排期
	public String tags; // 标签
	public String verify; // 已认证资质
	public String update_time; // 信息更新时间
	public String hometown;

	public List<ChiefDetailCase> case_list;

	//工长列表展示是否是工长，用于拼房
	public String user_identity = "0"; //0普通用户 1工长 2案例
	/**
	 * Compare against the strings "0" and "1", not ints.
	 */
	public String show_apply; //申请按钮 0不展示 1展示
}
