/*
 * Holds a list of evaluations plus the int flag can_replay.
 */
package com.jalnolio.c.entity;

import java.util.List;

public class ReplayComment {
    public List<AddEvaluate> content;
    public int can_replay;
}
