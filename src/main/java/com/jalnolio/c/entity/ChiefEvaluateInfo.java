package com.jalnolio.c.entity;

import java.util.List;

public class ChiefEvaluateInfo {
	public String decoration; // 设计满意度
	public String schedule; // 排期满意度
	public String serve; // 服务态度满意度
	public String measurement; // 量测满意度
	public String manage; // 工地管理满意度
	public String sum_num; // 总评价数量
	public String accurate; // 精准度满意
	public String chief_score; // 满意度

	//对点评内容回复
	public List<Object> data;
	//老的 h5 不做改动 新的 h5特别做修改
	public ReplayComment replay;

	/**
	 * Null when the response has no follow-up reviews.
	 */
	public List<AddEvaluate> add_evaluate;//追加评价

	public String nickname;//评价用户
	public String content;//评论内容
	public String time; //评论时间/时间轴用
	public List<String> images; //评论图片 /时间轴用
	/**
	 * Null when the response has no custom labels.
	 */
	public List<String> custom_label; //自定义标签

	public String pic_url;  // 用户头像


}
