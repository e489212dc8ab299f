/*
 * A named group of building-site progress updates, each a BuildingDynamicItem.
 */
package com.jalnolio.c.entity;

import java.util.List;

public class BuildingDynamic {
	public String dynamic_name;
	public List<BuildingDynamicItem> list;
}
