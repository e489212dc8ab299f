/*
 * Wraps a list of EvaluateLabelAll nodes in the field data.
 */
package com.jalnolio.c.entity;

import java.util.List;

public class EvaluteLableEntry {
    public List<EvaluateLabelAll> data;
}
