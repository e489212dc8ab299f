/*
 * Construction screen data: news, chief and contract info, and management entries.
 */
package com.jalnolio.c.entity;

import java.util.List;

/**
 * 工地管理
 */
public class ConstructionManagement {

	public New4Construction news;
	public ChiefInfo4Construction chief;
	public List<Manage4Construction> manage;

}
