/*
 * Stores event logs in one SQLite table and gives them back in batches for upload. saveData2Db
 * inserts a row holding the type, data, creation time in milliseconds and an instant flag.
 * checkEvent and checkEventInstant read the oldest rows by _id, and the delete methods remove
 * uploaded rows by id or by age. One static lock serialises the database work, and each operation
 * opens and then closes the database itself. init must run first, or getInstance returns null.
 */
package com.prilania.cysdk.collection;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.util.Pair;

import com.prilania.cysdk.appInfo.Log2File;
import com.prilania.cysdk.beans.HistoryLog;
import com.prilania.cysdk.consts.ConstFile;
import com.prilania.cysdk.utils.LogUtil;

import java.util.LinkedList;

public class DBAdapter {

	private static DBAdapter instance = null;
	
	private static final Object locker = new Object();
	
	/**
	 * Creates the adapter only when none exists; once set, later calls keep it.
	 */
	public static void init(final Context context)
	{
		if(DBAdapter.instance == null)
		{
			synchronized(locker)
			{
				DBAdapter.instance = new DBAdapter(context);
			}
		}
	}
	// SQL 获取建表语句
	public String createDBSql(){
		return create_sql;
	}
	
	// SQL 获取更新语句
	public String updateDbSql(){
		return update_sql;
	}
	// SQL 语句 添加 instant字段
	public String alertDbSql(){
		return alter_sql;
	}
	
	public String DropDbSql(){
		return drop_sql;
	}

	public static DBAdapter getInstance() {
		return instance;
	}
		
	// 一次性查询条数默认50
	private static int count = 50;
	// 建表语句
	private static final String create_sql = "CREATE TABLE " + ConstFile.tableName
			+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "eventType STRING NOT NULL,"
			+ "data STRING NOT NULL," + "createdAt  INTEGER NOT NULL," + 
			"instant INTEGER NOT NULL DEFAULT 0"+");"+
			"CREATE INDEX IF NOT EXISTS instant_idx ON "+ConstFile.tableName+" (instant);"+
			"CREATE INDEX IF NOT EXISTS time_idx ON "+ConstFile.tableName+" (createdAt);";

	/**
	 * For a version 2 database: adds the instant column and the same two indexes.
	 */
	private static final String alter_sql = "ALTER TABLE "  
            + ConstFile.tableName + " ADD COLUMN instant BOOLEAN DEFAULT 0;"+
            "CREATE INDEX IF NOT EXISTS instant_idx ON "+ConstFile.tableName+" (instant);"+
            "CREATE INDEX IF NOT EXISTS time_idx ON "+ConstFile.tableName+" (createdAt);"
            ;
	
	/**
	 * Run after the column is added; marks every row whose type is not imp as instant.
	 */
	private static final String update_sql = "UPDATE "  
            + ConstFile.tableName + " SET instant = 1 WHERE eventType != 'imp';"
            ;
	private static final String drop_sql = "DROP TABLE IF EXISTS " + ConstFile.tableName;

	private final DBHelper dbHelper;

	public DBAdapter(final Context context) {
		dbHelper = new DBHelper(this, context);
	}
	
	// 按 _id 顺序查询最早的日志
	public Pair< String, LinkedList<HistoryLog>> checkEvent(){
		// Upload type 2 with value 20 gives LIMIT 20; with value 0 the previous limit is kept,
		// which is 50 by default.
		if(CYConfig.getInstance().getUploadType() == 2){
			if( CYConfig.getInstance().getUploadVal() > 0 ){
				count = CYConfig.getInstance().getUploadVal() ;
			}
		}
		
		String sql = String.format("SELECT _id, %s , %s  FROM %s ORDER BY _id LIMIT %s ",
				"data", "eventType" , ConstFile.tableName,	count);
		return checkData(sql, null);
	}
	
	public Pair<String, LinkedList<HistoryLog>> checkEventInstant() {
		if(CYConfig.getInstance().getUploadType() == 2){
			if( CYConfig.getInstance().getUploadVal() > 0 ){
				count = CYConfig.getInstance().getUploadVal() ;
			}
		}
		// Same batch as checkEvent, but only rows flagged instant.
		String sql = String.format("SELECT _id, %s  , %s  FROM %s WHERE %s = 1 ORDER BY _id LIMIT %s ", 
				"data" , "eventType", ConstFile.tableName ,
				"instant" , count );
		return checkData(sql , null );
	}
	
	private Pair<String, LinkedList<HistoryLog>> checkData(String sql, String[] selection) {
		synchronized (locker) {
			final SQLiteDatabase mDb = dbHelper.getReadableDatabase();
			Cursor mCursor = mDb.rawQuery(sql, selection);
			LinkedList<HistoryLog> ret = new LinkedList<HistoryLog>();
			String last_id = null;// 获取最后一次的id
			// Rows come in _id order, so last_id is the highest id in the batch: rows 5, 7 and 9
			// give ("9", [5, 7, 9]).
			while (mCursor != null && mCursor.moveToNext()) {
				final HistoryLog hisLog = new HistoryLog();
				if (mCursor.isLast()) {
					last_id = mCursor.getString(mCursor
							.getColumnIndex("_id"));
				}
				hisLog.set_id(Integer.parseInt(mCursor.getString(mCursor.getColumnIndex("_id"))));
				hisLog.setEventType(mCursor.getString(mCursor.getColumnIndex("eventType")));
				hisLog.setData(mCursor.getString(mCursor.getColumnIndex("data")));
				ret.add(hisLog);
			}
			mCursor.close();
			mDb.close();
			// Null, not an empty pair, means nothing is cached.
			if (ret.size() > 0 && last_id != null) {
				return new Pair<String, LinkedList<HistoryLog>>(last_id, ret);
			} else {
				return null;
			}
		}
	}
	
	
	
	/**
	 * save every event data to be in databases.
	 * 
	 * @param eventType
	 * @param instant
	 * @param data
	 */
	void saveData2Db(final String eventType, final boolean instant , final String data) {
		LogUtil.i("****", "===============缓存日志 : "+data);
		// The counter is raised before the insert, even if the insert then fails.
		CYConfig.hisLogCount ++;
		LogUtil.w("DBAdapter", "save "+(instant?"instant":"non-instant")+" Message: " + data);
		// 封装写文件
		if(CYConfig.getInstance().getLocalMode()){
			Log2File log2File = new Log2File(DeviceHelper.getInstance().getApplicationContext(), "autoTestLog");
			log2File.saveData2LocalFile(data);
		}
		
		synchronized (locker) {
			SQLiteDatabase writableDatabase = null;
			try {
				writableDatabase = dbHelper.getWritableDatabase();
				ContentValues cv = new ContentValues();
				cv.put("eventType", eventType);
				cv.put("data", data);
				cv.put("createdAt", System.currentTimeMillis());
				cv.put("instant", instant?1:0);
				// Any insert failure is swallowed, so the event is lost without a log line.
				writableDatabase.insert(ConstFile.tableName, null, cv);
			} catch (Exception e) {
			}finally{
				if(null != writableDatabase) 	writableDatabase.close();
			}
			
		}

	}

	/** 更新删除的id 数组*/
	public long deleteDataById1(String[] id) {
		if (id != null && id.length > 0) {
			String sql = getSql(id);
			return deleteData(sql, id);
		}
		return 0;
	}
	
	public long deleteDataById(String[] id){
		if (id != null && id.length > 0) {
			String sql = getSql(id);
			return deleteData(sql, id);
		}
		return 0;
	}
	public long deleteDataByIdAndIsInstant(String[] id){
		if (id != null && id.length > 0) {
			String sql = getSql(id);
			// Among the given ids, only rows still flagged instant are removed.
			sql += " and instant = 1";
			return deleteData(sql, id);
		}
		return 0;
	}
	// 生成 _id in ( ?, ? ... ) 条件
	private String getSql(String[] id) {
		// Builds one placeholder per id, so three ids give three ? marks separated by commas, and
		// the ids are bound as strings.
		StringBuilder sb = new StringBuilder();
		sb.append("_id").append(" in (  ");
		for(int i = 0 ; i < id.length ; i++){
			if(i == 0){
				sb.append(" ? ");
			}else{
				sb.append("  , ? ");
			}
		}
		sb.append(")");
		return sb.toString();
	}

	/**
	 * delete the uploaded data from databases.
	 * 
	 * @param sql
	 * @param id
	 */
	public long deleteData(String sql, String[] id) {
		synchronized (locker) {
			SQLiteDatabase writableDatabase = null;
			// Returns the number of rows deleted, or 0 when the delete throws; errors are only
			// logged.
			int ret = 0;
			try {
				writableDatabase = dbHelper.getWritableDatabase();
				ret = writableDatabase.delete(ConstFile.tableName,
						sql, id);
			} catch (SQLiteDiskIOException e) {
				LogUtil.i("", "=========================SQLiteDiskIOException = "+e.getMessage());
			}catch (SQLException e) {
				LogUtil.i("", "=========================SQLException = "+e.getMessage());
			} 
			catch (Exception e) {
				LogUtil.i("", "=========================Exception = "+e.getMessage());
				if(CYConfig.DEBUG){
					e.printStackTrace();
				}
			}finally{
				if(null != writableDatabase){
					writableDatabase.close();
				}
			}
			return ret;
		}

	}
	
	/**
	 *  删除 指定时间之前的数据；
	 */
	void deleteHistoryData(long curTime){
		synchronized (locker) {
			SQLiteDatabase writableDatabase = null;
			try {
				writableDatabase = dbHelper.getWritableDatabase();
				// Inclusive, so rows created at exactly curTime, in milliseconds, are removed too.
				// Only SQLException and its subclasses are caught; other exceptions propagate
				// after the database is closed.
				String sql = "createdAt"+" <= ?";
				writableDatabase.delete(ConstFile.tableName, sql, new String[]{String.valueOf(curTime)});
			} catch (SQLiteDiskIOException e) {
			} 
			catch (SQLException e) {
			} 
			finally{
				if(null != writableDatabase){
					writableDatabase.close();
				}
			}
		}
	}
	
	public Long getCount(){
		// Like the other methods, this query runs while holding locker.
		synchronized (locker) {
		SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase();
		Cursor query = readableDatabase.rawQuery("select count(*) from " + ConstFile.tableName, null);
		query.moveToFirst();
		// count(*) always yields one row, so moveToFirst is enough.
		Long rowCount = query.getLong(0);
		query.close();
		readableDatabase.close();
		return rowCount;
		}
	}
	

}
