/*
 * Serializable evaluation entry: reviewer, score, label, text, images, custom labels and follow-up
 * AddEvaluate items.
 */
package com.jalnolio.c.entity;

import java.io.Serializable;
import java.util.List;

public class Evaluate implements Serializable {
    public String label;
    /**
     * Reference fields left unset stay null, so check images before iterating.
     */
    public List<String> images;
    public String avg_score; //3.5 分 string

    public String pic_url;
    public String name;
    public String time; //时间格式2018.10.31
    public String item_id; //施工评价id

    public String content;
    public String user_id;
    public String nickname;

    public String evaluate_id;
    public List<AddEvaluate> add_evaluate;

    public List<String> custom_label; //自定义标签
}
