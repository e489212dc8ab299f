package com.jalnolio.c.entity;

import java.util.List;

/**
 * 名称：CollectionChief
 * 描述：收藏经纪
 */
public class CollectionChief {
	/**
	 * The collected chief's id, as a string.
	 */
	public String id; // 经纪ID
	public String mobile;
	public String city;
	public String pic_url;
	public String name;
	public String star_type;
	public String level;
	/**
	 * A string. Compare it with "0" or "1".
	 */
	public String mark;//己收藏 0未收藏 1已收藏
	public String star; // 星级（新2.0:1~4）
	public String star_details; // 原始分数 1~50（新:5~20）
	public String profession; // 专业
	public String ability; // ?
	public String address; // 地址
	public String email;
	public String team;
	public String verify; // 认证
	public String style; // 风格
	public String service_area; // 施工面积
	public String tags;

	public String identityid; // ?
	public String status; // 1:在职 0: 未在职
	public String sort;
	public String click_count; // 点击量
	public String clicks;
	public String update_time;
	public String add_time;
	public String jj_address;
	public String jj_phone;

	// 新增加
	public String num_click;
	public String num_apply;
	public String num_receive;
	/**
	 * An int, while num_click, num_apply and num_receive are strings.
	 */
	public int num_left; // 可接单量
	public String to_receive;
	public String aptitude_url;

	public String promise; // 不空住率
	public String ranks; // “不良”大于1为不良
	public String works;
	public String workorder_base;
	/**
	 * An int here, while contract_last_month is a string in ChiefInfo and ChiefDetailData.
	 */
	public int contract_last_month;//本月接单数量
	public String year_num;

	public int is_new; // 是否是新的工长：0 不是，1 是
    public int is_cart; // 购物车0是 1不是

	public String native_place; //GPS 城市
	public List<String> experience; // 其它认证
    public String alliance; //所属团队
    public String video_introduce; // 视频

	/**
	 * A string. Compare it with "1" to show the button.
	 */
	public String show_apply; //申请按钮 0不展示 1展示

    //工长列表展示是否是工长，用于拼房
    public String user_identity = "0"; //0普通用户 1工长 2案例
}
