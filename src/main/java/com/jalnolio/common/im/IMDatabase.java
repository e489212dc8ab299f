/*
 * A lazily created SQLiteOpenHelper for chat messages, shared by the whole process and opened with
 * the app context so it outlives any activity. The table has the same name as the database, both
 * taken from Config.DB_IM_NAME.
 */
package com.jalnolio.common.im;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalnolio.common.Config;
import com.jalnolio.hive.util.App;

/**
 * Local store of chat messages: one row per message, the message itself as JSON.
 */
public class IMDatabase extends SQLiteOpenHelper {

    private static IMDatabase database;

    private IMDatabase() {
        super(App.getContext(), Config.DB_IM_NAME, null, Config.DB_IM_VERSION);
    }

    /**
     * Synchronized so that two threads making the first call at the same moment still build only
     * one helper.
     */
    public static synchronized IMDatabase get() {
        if (database == null) {
            database = new IMDatabase();
        }
        return database;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + Config.DB_IM_NAME + " (" +
                "local_id integer primary key autoincrement," +
                "remote_id text," +
                "target_id text," +
                "json text," +
                "timestamp integer," +
                "u_code text," +
                "read integer," +
                "outgoing integer" +
                ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table and every stored message, then recreates the table
        // empty.
        db.execSQL("DROP TABLE IF EXISTS " + Config.DB_IM_NAME);
        onCreate(db);
    }
}
