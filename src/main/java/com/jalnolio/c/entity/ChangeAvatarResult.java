/*
 * Result of an avatar change: the new avatar string.
 */
package com.jalnolio.c.entity;

/**
 * 名称：ChangeAvatarResult
 * 描述：修改头像结果
 */
public class ChangeAvatarResult {
	public String avatar;
}
