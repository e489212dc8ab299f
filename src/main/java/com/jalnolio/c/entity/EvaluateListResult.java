/*
 * Label tallies plus evaluate_list, which is typed as a single Evaluate, not a list.
 */
package com.jalnolio.c.entity;

import java.util.List;

public class EvaluateListResult {
    public List<EvaluateLabel> label_list;
    public Evaluate evaluate_list;
}
