/*
 * Serializable wrapper around a list of ChiefSummary entries.
 */
package com.jalnolio.c.entity;

import java.io.Serializable;
import java.util.List;

public class NearbyChiefs implements Serializable {
    public List<ChiefSummary> chief_list;
}
