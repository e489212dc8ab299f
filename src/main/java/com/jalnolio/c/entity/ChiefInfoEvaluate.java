/*
 * Evaluation part of a chief's profile, held in a nested InnerEvaluate: per-area satisfaction
 * scores, an overall score and counts as strings, plus evaluation labels and individual
 * evaluations.
 */
package com.jalnolio.c.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 名称：ChiefInfoEvaluate
 * 描述：工长信息中的评价部分
 */
public class ChiefInfoEvaluate implements Serializable {

	public InnerEvaluate evaluate;

	/**
	 * Static nested, so it is used on its own as well, as ChiefInfoSynopsis.owner_evaluate is.
	 */
	public static class InnerEvaluate implements Serializable {
		public String decoration; // 设计满意度
		public String schedule; // 排期满意度
		public String serve; // 服务态度满意度
		public String measurement; // 量测满意度
		public String manage; // 工地管理满意度
		public String sum_num; // 总评价数量
		public String accurate; // 精准度满意
		public String chief_score; // 满意度
		public String evaluate_count; // 标听评价的总数

		public List<EvaluateLabel> label_list;
		public List<Evaluate> evaluate_list;

		public String label_evaluate_count; // 标签评价的总数
	}
}
