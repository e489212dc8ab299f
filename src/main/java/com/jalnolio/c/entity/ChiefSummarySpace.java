/*
 * One space a chief works on: name, house type, an int type code, distance, coordinates as
 * strings, and an int xid.
 */
package com.jalnolio.c.entity;

import java.io.Serializable;

/**
 * 名称：ChiefSummarySpace
 * 描述：同工长列表接口的定义
 */
public class ChiefSummarySpace implements Serializable {
	public String space_name;
	public String house_type;
	public int type; //0 未精装 1 毛坯 2 精装 3交旧
	public String distance;
	public String latitude;
	public String longitude;
	public int xid;

}
