/*
 * Serializable evaluation summary: total counts, per-aspect scores, the Evaluate list and
 * EvaluateLabel tallies.
 */
package com.jalnolio.c.entity;

import java.io.Serializable;
import java.util.List;

public class EvaluateBox implements Serializable {
    public String sum_num;
    public String evaluate_count;
    /**
     * Scores are strings such as "4.0", so parse them with Double.parseDouble before comparing or
     * averaging.
     */
    public String decoration;// "4.0",
    public String serve;// "4.2",
    public String manage;// "3.8",
    public String schedule;// "2.8",
    public String measurement;// "4.2",
    public String accurate;// "4.3",
    public String chief_score;// "3.5",
    public List<Evaluate> evaluate_list;
    public List<EvaluateLabel> label_list;
}
