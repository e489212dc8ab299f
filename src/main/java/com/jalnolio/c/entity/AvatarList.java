/*
 * Two lists of avatar strings, one under apply and one under measure.
 */
package com.jalnolio.c.entity;

import java.util.List;

/**
 * 名称：AvatarList
 * 描述：头像列表
 */
public class AvatarList {
	public List<String> apply;
	public List<String> measure;
}
