/*
 * Lists and counts for a chief's profile: finished and recommended cases, building sites in
 * progress, owner evaluations, description texts, decoration instalments and feature tags. Counts
 * are separate int fields, not list sizes.
 */
package com.jalnolio.c.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 名称：ChiefInfoSynopsis
 * 描述：链接内一些列表
 */
public class ChiefInfoSynopsis implements Serializable {
	public List<CaseInfo> accomplish_case_list; // 完成案例
	public List<CaseInfo> recommend_case_list; // 设计师推荐案例
	public List<BuildingSite> building_site_list; // 在建工地
	public ChiefInfoEvaluate.InnerEvaluate owner_evaluate;

	public String description;//简介
	public String description_h5;

	// 装修分期
	public List<Decorating> decoratinglist;
	// 工长特色 (标签)
	public List<Characteristic> characteristic;
    // 视频
    public int has_video;



	// 案例数
	public int accomplish_case_count;
	public int recommend_case_count;
	public int building_site_count;
	//查看满意评价总数
	public int owner_evaluate_count;
}
