/*
 * Evaluation step: name, step key, a good/bad label set and a list of tabs.
 */
package com.jalnolio.c.entity;

import java.util.List;

public class EvaluateLabelAllData {
    public String name;// 测量项目"
    public String step_key;// sampling_in_project",
    public EvaluateLabelAllDataLabel label;
    public List<EvaluateLabelAllDataTab> tab;
}
