/*
 * Serializable stage filter mapping one name to a list of integer stages.
 */
package com.jalnolio.c.entity;

import java.io.Serializable;
import java.util.List;

public class StageFilter implements Serializable {

    public String name;
    public List<Integer> stage;
}
