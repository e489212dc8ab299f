/*
 * Wraps a list of EvaluateLabelAll nodes under label_list.
 */
package com.jalnolio.c.entity;

import java.util.List;

public class EvaluateLabelAllList {
    public List<EvaluateLabelAll> label_list;
}
