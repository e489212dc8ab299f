/*
 * Pairs good and bad key/value label lists for one evaluation step.
 */
package com.jalnolio.c.entity;

import java.util.List;

public class EvaluateLabelAllDataLabel {
    public List<EvaluateLabelAllDataGoodLabel> good;
    public List<EvaluateLabelAllDataBadLabel> bad;
}
