/*
 * A building-site count together with a list of BuildingSite summaries.
 */
package com.jalnolio.c.entity;

import java.io.Serializable;
import java.util.List;

public class BuildingSites implements Serializable {
	public int building_site_num;
	public List<BuildingSite> building_site_list;
}
