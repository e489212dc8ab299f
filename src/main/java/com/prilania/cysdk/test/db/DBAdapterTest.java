/*
 * Keeps an unencrypted local SQLite table of events for offline automated testing, behind one
 * shared instance that init creates. Writers call saveData2Db, which in local mode also appends
 * the data to a file. Readers call checkEvent or checkEventInstant to fetch a batch ordered by
 * _id. The last _id they return is then passed to deleteDataById or deleteDataByIdAndIsInstant to
 * remove everything up to it. Every database access holds the static locker and opens and closes
 * its own connection, and DBHelperTest takes its create and upgrade SQL from here.
 */
package com.prilania.cysdk.test.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.util.Pair;

import com.prilania.cysdk.appInfo.Log2File;
import com.prilania.cysdk.beans.HistoryLog;
import com.prilania.cysdk.collection.CYConfig;
import com.prilania.cysdk.collection.DeviceHelper;
import com.prilania.cysdk.consts.ConstFile;
import com.prilania.cysdk.utils.LogUtil;

import java.util.LinkedList;

/**
 * 线下自动化测试、批量数据存储到本地自动化测试库
 * 未加密
 */
public class DBAdapterTest {
    /**
     * Set by init; getInstance returns null until init has run.
     */
    private static DBAdapterTest instance = null;
    private static final Object locker = new Object();
    private final DBHelperTest dbHelper;
    /**
     * Batch size used as the LIMIT of both read queries, 50 by default. Once the upload config
     * replaces it, it keeps the last configured value even if the config later stops supplying
     * one.
     */
    private static int count = 50;

    /**
     * 建表
     */
    private static final String create_sql = "CREATE TABLE " + ConstFile.tableName +
            " (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "eventType STRING NOT NULL," +
            "data STRING NOT NULL," +
            "createdAt  INTEGER NOT NULL," +
            "instant INTEGER NOT NULL DEFAULT 0);" +
            "CREATE INDEX IF NOT EXISTS instant_idx ON " + ConstFile.tableName + " (instant);" +
            "CREATE INDEX IF NOT EXISTS time_idx ON " + ConstFile.tableName + " (createdAt);";

    /**
     * 更新数据库(v2->v3)
     */
    private static final String alter_sql = "ALTER TABLE " + ConstFile.tableName + " ADD COLUMN instant BOOLEAN DEFAULT 0;" +
            "CREATE INDEX IF NOT EXISTS instant_idx ON " + ConstFile.tableName + " (instant);" +
            "DROP INDEX time_idx;";
    /**
     * Run after the v2 to v3 alter: marks every existing row whose eventType is not 'imp' as
     * instant.
     */
    private static final String update_sql = "UPDATE " + ConstFile.tableName + " SET instant = 1 WHERE eventType != 'imp';";


    /**
     * Used when upgrading from any version other than 2, right before the table is recreated.
     */
    private static final String drop_sql = "DROP TABLE IF EXISTS " + ConstFile.tableName;

    /**
     * Creates the shared instance on the first call; later calls find a non-null instance and do
     * nothing.
     */
    public static void init(Context context) {
        if (instance == null) {
            synchronized (locker) {
                instance = new DBAdapterTest(context);
            }
        }
    }

    /**
     * The create text holds several statements joined by semicolons, so DBHelperTest runs it
     * through DBHelper.execAll rather than a single execSQL.
     */
    public String createDBSql() {
        return create_sql;
    }

    public String updateDbSql()
    {
        return update_sql;
    }

    public String alertDbSql()
    {
        return alter_sql;
    }

    public String DropDbSql()
    {
        return drop_sql;
    }


    public static DBAdapterTest getInstance() {
        return instance;
    }

    /**
     * Only builds the helper; SQLiteOpenHelper opens or creates the database file on the first
     * getReadableDatabase or getWritableDatabase call.
     */
    public DBAdapterTest(Context context) {
        dbHelper = new DBHelperTest(this, context);
    }

    /**
     * Reads the oldest count rows, whatever their instant flag. With upload type 2 and a positive
     * upload value, count is first replaced by that value, e.g. a value of 20 gives LIMIT 20.
     */
    public Pair<String, LinkedList<HistoryLog>> checkEvent() {
        if (CYConfig.getInstance().getUploadType() == 2 && CYConfig.getInstance().getUploadVal() > 0) {
            count = CYConfig.getInstance().getUploadVal();
        }
        return checkData(String.format("SELECT _id, %s , %s  FROM %s ORDER BY _id LIMIT %s ", "data", "eventType", ConstFile.tableName, count), (String[]) null);
    }

    /**
     * Same as checkEvent but only rows with instant = 1.
     */
    public Pair<String, LinkedList<HistoryLog>> checkEventInstant() {
        if (CYConfig.getInstance().getUploadType() == 2 && CYConfig.getInstance().getUploadVal() > 0) {
            count = CYConfig.getInstance().getUploadVal();
        }
        return checkData(String.format("SELECT _id, %s  , %s  FROM %s WHERE %s = 1 ORDER BY _id LIMIT %s ", "data", "eventType", ConstFile.tableName, "instant", count), null);
    }


    /**
     * Maps each row to a HistoryLog holding _id, eventType and data. Returns a pair of the last
     * row's _id as text and the list, or null when no row matched. Because the queries order by
     * _id, that first element is the highest _id in the batch, e.g. rows 3, 7 and 9 give "9".
     */
    private Pair<String,LinkedList<HistoryLog>> checkData(String sql, String[] args) {
        synchronized (locker) {
            Pair result = null;
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery(sql, args);
            LinkedList<HistoryLog> _id_data = new LinkedList<HistoryLog>();
            String curTimeLastId = null;
            while(cursor.moveToNext()) {
                HistoryLog log = new HistoryLog();
                // Only the final row's _id is kept; callers pass it on as the upper bound for
                // deletion.
                if (cursor.isLast()) {
                    curTimeLastId = cursor.getString(cursor.getColumnIndex("_id"));
                }
                log.set_id(Integer.parseInt(cursor.getString(cursor.getColumnIndex("_id"))));
                log.setEventType(cursor.getString(cursor.getColumnIndex("eventType")));
                log.setData(cursor.getString(cursor.getColumnIndex("data")));
                _id_data.add(log);
            }
            cursor.close();
            // The connection is closed after every read, so each call reopens it.
            db.close();
            if (_id_data.size() > 0 && curTimeLastId != null) {
                result = new Pair<String, LinkedList<HistoryLog>>(curTimeLastId, _id_data);
            }
            return result;
        }
    }

    /**
     * Inserts one event row with the current time in createdAt and instant stored as 1 or 0, after
     * adding one to CYConfig.hisLogCount. Exceptions from the insert are caught here, so the
     * method returns normally whether or not the row was written.
     */
    public void saveData2Db(String eventType,boolean instant,String data)
    {
        LogUtil.i("****","===============缓存日志到测试库 : " + data);
        CYConfig.hisLogCount ++;
        LogUtil.w("DBAdapter","save " + (instant?"instant":"non-instant") + " Message: " + data);


        //记录到文件
        if(CYConfig.getInstance().getLocalMode()){
            Log2File log2File  = new Log2File(DeviceHelper.getInstance().getApplicationContext(),"autoTestLog");
            log2File.saveData2LocalFile(data);
        }

        /**
         * 测试数据库
         */
        synchronized (locker) {
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("eventType", eventType);
                values.put("data", data);
                values.put("createdAt", System.currentTimeMillis());
                values.put("instant",instant?1:0);
                db.insert(ConstFile.tableName, null, values);
            } catch (Exception e) {

            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }




    }


    /**
     * Deletes every row whose _id is at most id, instant or not, e.g. the last id "9" from
     * checkEvent removes rows up to 9.
     */
    public long deleteDataById(String id) {
        return deleteData("_id <= ?", new String[]{id});
    }

    /**
     * Like deleteDataById but limited to instant rows, pairing with checkEventInstant; non-instant
     * rows at or below id stay.
     */
    public long deleteDataByIdAndIsInstant(String id)
    {
        return deleteData("_id <= ? and instant = 1", new String[]{id});
    }

    /**
     * Returns the number of rows deleted, or 0 if the delete threw. Only non-SQL exceptions print
     * a stack trace, and only when CYConfig.DEBUG is set.
     */
    public long deleteData(String whereCaluse,String[] whereArgs){
        synchronized (locker) {
            SQLiteDatabase db = null;
            int result = 0;
            try {
                db = dbHelper.getWritableDatabase();
                result = db.delete(ConstFile.tableName, whereCaluse, whereArgs);
            } catch (SQLiteDiskIOException ex) {
            } catch (SQLException ex) {
            } catch (Exception ex) {
                if (CYConfig.DEBUG) {
                    ex.printStackTrace();
                }
            } finally {
                if (db != null) {
                    db.close();
                }
            }
            return result;
        }

    }


    /**
     * Deletes rows created at or before curTime, a millisecond timestamp comparable to createdAt
     * as saveData2Db writes it; SQL errors are caught without output.
     */
    void deleteHistoryData(long curTime) {
        synchronized (locker) {
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getWritableDatabase();
                db.delete(ConstFile.tableName, "createdAt <= ?", new String[]{String.valueOf(curTime)});
            } catch (SQLiteDiskIOException ex) {
            } catch (SQLException ex) {
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }
    }

    /**
     * 测试表总数统计方法
     */
    public Long getCount() {
        // Counts all rows, instant or not, under the same lock as inserts and deletes, so the
        // count reflects only finished writes.
        synchronized (locker) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery("select count(*) from " + ConstFile.tableName, null);
            cursor.moveToFirst();
            Long result = cursor.getLong(0);
            cursor.close();
            db.close();
            return result;
        }
    }

}
