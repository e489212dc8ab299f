/*
 * Wrapper for a list of BuildingSite summaries.
 */
package com.jalnolio.c.entity;

import java.util.List;

public class BuildingSiteList {
	public List<BuildingSite> list;
}
