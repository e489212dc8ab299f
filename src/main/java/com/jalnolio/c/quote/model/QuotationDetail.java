/*
 * Holds a quotation with its rooms and items, and works out totals from the bottom up. Each item
 * contributes its price times its count, these are summed per room, and the room totals are summed
 * for the whole detail. Each sum goes through DigitalUtil.getDouble before it is returned.
 */
package com.jalnolio.c.quote.model;

import com.jalnolio.hive.util.DigitalUtil;

import java.io.Serializable;
import java.util.ArrayList;

public class QuotationDetail implements Serializable
{
	public Quotation quotation;
	/**
	 * Kept separately; getTotalPrice recomputes the total from rooms and does not read this field.
	 */
	public double total;
	public ArrayList<Room> rooms;

	
	public double getTotalPrice()
	{
		double price = 0;
		// A null rooms list, or an empty one, gives a total of 0.
		if(rooms != null)
		{
			for(Room room : rooms)
			{
				price += room.getTotalPrice();
			}
		}
		return DigitalUtil.getDouble(price);
	}
	

	@SuppressWarnings("serial")
	public static class Room implements Serializable
	{
		public HouseType type;
		public String name = "";
		/**
		 * Not read by getTotalPrice, which uses only items.
		 */
		public double quote;
		public ArrayList<RoomItem> items;
		
		public double getTotalPrice()
		{
			double price = 0;
			if(items!= null)
			{
				for(RoomItem item : items)
				{
					// Multiplies directly instead of calling getPrice, so single items skip
					// getDouble; for example, price 12.5 and count 4 add 50.
					price += item.price*item.count;
				}
			}
			return DigitalUtil.getDouble(price);
		}
	}
	
	@SuppressWarnings("serial")
	public static class RoomItem implements Serializable
	{
		public String id = "";
		public String name = "";
		public String code = "";
		public String unit = "";
		public double price = 0;
		public String note = "";
		public double priceMin;
		public double priceMax;
		
		public String goodsName = "";
		public double count = 0;
		
		public double getPrice()
		{
			return DigitalUtil.getDouble(price*count);
		}
		
	}
}
