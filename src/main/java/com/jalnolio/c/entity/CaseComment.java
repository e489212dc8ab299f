/*
 * One comment on a case, with its author, ids and reply count.
 */
package com.jalnolio.c.entity;

public class CaseComment {
	// 评论时间
	public String time;
	public String username;
	// 评论内容
	public String content;
	public String case_id;
	public String comment_id;
	public String user_id;
	public int reply_count;

}
