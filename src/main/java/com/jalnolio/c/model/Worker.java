/*
 * Public-field worker record with id, icon, name, phone, device token and a role taken from Face.
 */
package com.jalnolio.c.model;

public class Worker 
{
	public enum Face
	{
		Foreman, Manager,
	}
	
	public String id;
	public String iconURL;
	public String name;
	public String tel;
	public String deviceToken;
	public Face face;
	
}
