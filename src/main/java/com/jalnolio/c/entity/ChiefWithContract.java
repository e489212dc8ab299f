/*
 * A chief linked to a contract: id, picture, name, description and contract id.
 */
package com.jalnolio.c.entity;

import java.io.Serializable;

/**
 * 名称：ChiefWithContract
 */
public class ChiefWithContract implements Serializable {
	public int chief_id;
	public String pic_url;
	public String chief_name;
	public String desc;
	public String contract_id;

}
