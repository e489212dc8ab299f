/*
 * Evaluation node with code, name, node key and its EvaluateLabelAllData steps.
 */
package com.jalnolio.c.entity;

import java.util.List;

public class EvaluateLabelAll {
    public String code;
    public String name;// 入户",
    public String node_key;// sampling_in",
    public List<EvaluateLabelAllData> data;
}
