/*
 * Describes the Consulting table by mapping each column name to its SQL type; SQLiteDBHelper runs
 * getTableCreator() from it when creating the database.
 */
package com.jalnolio.c.manager.db;

import java.util.HashMap;
import java.util.Map;

public class ConsultingColumn extends DatabaseColumn{
	
	public static final String TABLE_NAME = "Consulting";
	
	public static final String TEXT = "text";
	public static final String TIME = "time";
	public static final String FACE = "face";
	
	/**
	 * A HashMap, so the order of the columns is not fixed. The face column holds 0 for outgoing
	 * and anything else for incoming messages.
	 */
	private static final Map<String, String> mColumnMap = new HashMap<String, String>();
	
	public static ConsultingColumn newInstance(){
		return new ConsultingColumn();
	}
	
	static{
		mColumnMap.put("_id", "integer primary key autoincrement");
		mColumnMap.put(TEXT, "text");
		mColumnMap.put(TIME, "long");
		mColumnMap.put(FACE, "integer");
	}
	
	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	protected Map<String, String> getTableMap() {
		return mColumnMap;
	}
}
