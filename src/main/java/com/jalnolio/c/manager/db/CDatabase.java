package com.jalnolio.c.manager.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalnolio.hive.util.App;

public class CDatabase extends SQLiteOpenHelper {

    private static CDatabase database;

    public CDatabase() {
        super(App.getContext(), "C_DB", null, 1);
    }

    public static synchronized  CDatabase get() {
        if (database == null) {
            database = new CDatabase();
        }
        return database;
    }

    /**
     * Called when the database is created for the first time.
     * 
     * @param db The database.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        create(db);
    }

    /**
     * Called when the database needs to be upgraded; recreates the cache table.
     * 
     * @param db The database.
     * @param oldVersion The old database version.
     * @param newVersion The new database version.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS cache");
        create(db);
    }

    private void create(SQLiteDatabase db){
        String sql = "CREATE TABLE cache (" +
                "local_id integer primary key autoincrement," +
                "key text," +
                "content text," +
                "page integer" +
                ");";
        db.execSQL(sql);

        sql ="CREATE UNIQUE INDEX key_idx ON cache(key);";
        db.execSQL(sql);

    }
}
