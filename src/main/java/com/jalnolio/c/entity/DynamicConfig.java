/*
 * Wraps the list of DynamicNode entries that make up the dynamic configuration.
 */
package com.jalnolio.c.entity;

import java.util.List;

public class DynamicConfig {
    public List<DynamicNode> node_list;
}
