/*
 * One node's review: total grade, per-item EvaluateCommentInfo scores, text, normal and big image
 * lists, and labels.
 */
package com.jalnolio.c.entity;

import java.util.List;

public class EvaluateComment {
    public String node_name;// 评测节点",
    public String grade;// ", 总评分 浮点型
    public List<EvaluateCommentInfo> score_detail;// []",
    public String evaluate;// 5",
    public String content;// "评价内容",
    public List<String> images;
    public List<String> big_images;
    public List<String> evaluate_label;
}
