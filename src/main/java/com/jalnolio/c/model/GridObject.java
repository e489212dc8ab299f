/*
 * Pairs a name with an integer state; both are set in the constructor and stay public.
 */
package com.jalnolio.c.model;

public class GridObject 
{
	public String name;
	public int state;
	public GridObject(String name,int state)
	{
		this.name = name;
		this.state = state;
	}
}
