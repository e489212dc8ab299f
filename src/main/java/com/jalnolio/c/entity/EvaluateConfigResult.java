/*
 * Separates EvaluateConfig label options into good and bad lists.
 */
package com.jalnolio.c.entity;

import java.util.List;

public class EvaluateConfigResult {
    public List<EvaluateConfig> good;
    public List<EvaluateConfig> bad;
}
