/*
 * Caches response strings in the "cache" table of the app's SQLite database, keyed by a string and
 * tagged with a page number. Keys come from generateForemanlistKey, which joins the action
 * constant and each parameter with underscores, so the parameters "3" and "a" give
 * "app.customer.chiefList_3_a". getContent reads the row for a key back into a Record, or returns
 * null.
 */
package com.jalnolio.c.manager;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.jalnolio.c.manager.db.CDatabase;

public class CacheManager {
	
	public static final String CHIEF_LIST_ACTION = "app.customer.chiefList";
	
	static private CacheManager instance;
	/**
	 * Lazy singleton; synchronized so concurrent first calls create only one instance.
	 */
	static public synchronized CacheManager getInstance() {
		if (instance == null) {
			instance = new CacheManager();
		}
		return instance;
	}
	
	/**
	 * Deletes every row in the table, not just the rows under this action's keys.
	 */
	public void clean() {
		CDatabase.get().getWritableDatabase().delete("cache", null, null);
	}
	
	public void saveForemanContent(String key, String content, int page) {
		SQLiteDatabase database = CDatabase.get().getWritableDatabase();
		
		// REPLACE inserts the row, or first removes any existing row that conflicts with it on a
		// unique constraint.
		String sql = "REPLACE INTO cache (key, content, page) VALUES (?,?,?);";
		SQLiteStatement statement = database.compileStatement(sql);
		
		statement.bindString(1, key);
		statement.bindString(2, content);
		statement.bindLong(3, page);
		
		statement.execute();
		statement.close();
	}
	
	/**
	 * With no parameters the key is the bare action constant.
	 */
	public String generateForemanlistKey(String... params) {
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append(CHIEF_LIST_ACTION);
		for (String param : params) {
			sBuffer.append("_");
			sBuffer.append(param);
		}
		return sBuffer.toString();
	}
	
	public Record getContent(String key) {
		Record record = null;
		
		// A null or empty key returns null without opening the database.
		if (key == null || TextUtils.isEmpty(key)) {
			return record;
		}
		
		SQLiteDatabase db = CDatabase.get().getReadableDatabase();
		Cursor cursor = db.query("cache", null, "key=?", new String[]{key}, null, null, null);
		
		// Only the first matching row is read. With no match the cursor is still closed and null
		// is returned.
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			
			record = new Record();
			record.key = key;
			record.content = cursor.getString(cursor.getColumnIndex("content"));
			record.page = cursor.getLong(cursor.getColumnIndex("page"));
		}
		if (cursor != null) {
			cursor.close();
		}
		
		return record;
	}
	
	public static class Record {
		public String  key;     // 约等于接口，加上参数后的数据
		public String  content; // 数据内容
		public long    page;    // 当前内容属于的页
	}
}
