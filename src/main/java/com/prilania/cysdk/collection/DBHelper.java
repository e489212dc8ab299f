/*
 * Opens the log database named after the package plus ConstFile.dbName at schema version 3 and
 * takes all schema SQL from the DBAdapter passed in. onCreate runs the create script statement by
 * statement.
 */
package com.prilania.cysdk.collection;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.prilania.cysdk.consts.ConstFile;

public class DBHelper extends SQLiteOpenHelper{
    private DBAdapter dbManager ;
	private boolean mainTmpDirSet;

	@Override
	public SQLiteDatabase getReadableDatabase() {
		return super.getReadableDatabase();
	}
	
	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}
	
	DBHelper(DBAdapter dbHelper , Context context){
		super(context, context.getPackageName() + "_" + ConstFile.dbName, null,
				3);
		this.dbManager = dbHelper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		execAll(db, dbManager.createDBSql());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// From version 2 the cached rows are kept and migrated; from any other older version the
		// table is dropped and rebuilt, and its rows are lost.
		if(oldVersion == 2){
			execAll(db, dbManager.alertDbSql());
			db.execSQL(dbManager.updateDbSql());
		}else{
		db.execSQL(dbManager.DropDbSql());
		onCreate(db);
		}
	}


	// execSQL runs one statement only, so the table and its indexes are run one by one.
	public static void execAll(SQLiteDatabase db, String sql) {
		for (String statement : sql.split(";")) {
			if (statement.trim().length() > 0) {
				db.execSQL(statement);
			}
		}
	}
}
