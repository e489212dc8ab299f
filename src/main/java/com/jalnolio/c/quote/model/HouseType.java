/*
 * Lists the quotation section kinds. toString gives each kind's display label and toInt its
 * numeric code, and valueOf(int) maps a code back. Codes 1 to 16 each belong to one constant, 99
 * to QT and 101 to ZDY.
 */
package com.jalnolio.c.quote.model;

public enum HouseType 
{
	/**
	 * Declaration order is not code order, so ordinal() differs from toInt(); for example, KT has
	 * ordinal 6 but code 7.
	 */
	SD, WG, MG, YG, CC
	,BASEQT/**知道报价*/, KT, WS, CF, WSJ, YT, SDZH, CCZH, YMJ, SF, CWJ, QT, ZDY;
	
	@Override
	public String toString() 
	{
		switch (this) 
		{
		case SD:
			return "水电";
		case KT:
			return "客厅、进户、过道";
		case WS:
			return "卧室";
		case CF:
			return "厨房";
		case WSJ:
			return "卫生间";
		case YMJ:
			return "衣帽间";
		case YT:
			return "阳台";
		case SF:
			return "书房";
		case CWJ:
			return "储物间";
		case QT:
			return "其他【分室】";
		case SDZH:
			return "水电综合";
		case CCZH:
			return "拆除综合";

		case WG:
			return "瓦工";
		case MG:
			return "木工";
		case YG:
			return "油工";
		case CC:
			return "拆除、新建、安装";
			
		case BASEQT:
			return "其他【知道报价】";
			
		case ZDY:
			return "自定义";
		default:
			break;
		}
		return null;
	}
	
	public int toInt()
	{
		switch (this) 
		{
		case SD:
			return 1;
		case KT:
			return 7;
		case WS:
			return 8;
		case CF:
			return 9;
		case WSJ:
			return 10;
		case YMJ:
			return 14;
		case YT:
			return 11;
		case SF:
			return 15;
		case CWJ:
			return 16;
		case QT:
			return 99;
		case SDZH:
			return 12;
		case CCZH:
			return 13;
		case ZDY:
			return 101;
			
		case WG:
			return 2;
		case MG:
			return 3;
		case YG:
			return 4;
		case CC:
			return 5;
			
		case BASEQT:
			return 6;
		}
		// Reached only for a constant without a case; each current constant has one.
		return -1;
	}
	
	/**
	 * Overloads the built-in valueOf(String). Unknown codes such as 0 or 100 fall back to SD
	 * instead of failing. valueOf(toInt(x)) returns x for every constant.
	 */
	public static HouseType valueOf(int type)
	{
		switch (type) 
		{
		case 1:
			return SD;
		case 7:
			return KT;
		case 8:
			return WS;
		case 9:
			return CF;
		case 10:
			return WSJ;
		case 14:
			return YMJ;
		case 11:
			return YT;
		case 15:
			return SF;
		case 16:
			return CWJ;
		case 99:
			return QT;
		case 12:
			return SDZH;
		case 13:
			return CCZH;
		case 101:
			return ZDY;
			
		case 2:
			return WG;
		case 3:
			return MG;
		case 4:
			return YG;
		case 5:
			return CC;
			
		case 6:
			return BASEQT;
		}
		return SD;
	}
}
