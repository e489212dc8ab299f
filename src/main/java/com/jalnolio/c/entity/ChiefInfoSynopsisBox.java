package com.jalnolio.c.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 名称：ChiefInfoSynopsisBox
 * 描述：经纪的简介界面数据
 */
public class ChiefInfoSynopsisBox implements Serializable {
	public int cart_num; //购物车数量
	public String pic_url;
	public String h5_url;
	public String icon_link;
	public int type;
	public String native_place;
	public String mobile;
	public String name;
	public String star_type;
	public int year_num;
	public int id;
	/**
	 * Stays 0 when absent, which by the code table is the online/offline state.
	 */
	public int state; //0是上下线，1预约按钮，//2量房，3 抽奖，4 抽奖预约金 在建工地 5原价

	public String chief_score; // 工长总评分
	public String share_url; // 分享链接
	/**
	 * An int here, while most other classes hold star as a string.
	 */
	public int star; // 原始分数 1~50（新2.0:5~20）
	public int is_reserve; // 是否含有免费预算 0 没有免费预算 1含有免费预算
	public String chief_reserve; // 预约包设计金额
	//经纪余量
	public String chief_residue_reserve;
	public String deposit_icon;

	public int is_new; // 是否是新的工长：0 不是，1 是
	/**
	 * Stays 0, meaning not collected, when absent.
	 */
	public int mark; // 是否已收藏：0 否，1
					 // 是
	public int conceal; // 是否隐藏在查找设计师界面中，如果在购物车中不为0

	public List<String> notice; // 注意事项

    public String owner_residue_reserve;//量房余量
    public List<AuthenticationLabel> authentication_label;
	//工长汇项目构成
	public String assortment;

	public ChiefInfoSynopsis synopsis;



	/**
	 * Starts as "0", the plain user.
	 */
	public String user_identity = "0"; //申请拼房页面使用 0-普通用户，1-工长，2-案例
}
