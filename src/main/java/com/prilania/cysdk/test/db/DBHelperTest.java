/*
 * Opens the per-package test database at schema version 3 and takes all of its DDL from the owning
 * DBAdapterTest.
 */
package com.prilania.cysdk.test.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.prilania.cysdk.collection.DBHelper;
import com.prilania.cysdk.consts.ConstFile;

public class DBHelperTest extends SQLiteOpenHelper {
    private DBAdapterTest dbManager;
    private static DbContext dbCtx;


    DBHelperTest(DBAdapterTest dbManager, Context ctx) {
        // The file name is prefixed with the package name, so each app gets its own database. The
        // context is wrapped in a DbContext that is also kept in the static dbCtx.
        super(dbCtx = new DbContext(ctx), ctx.getPackageName() + "_" + ConstFile.dbName, null, 3);
        this.dbManager = dbManager;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        DBHelper.execAll(db, dbManager.createDBSql());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Only version 2 is migrated in place, keeping its rows; any other older version drops the
        // table and recreates it empty.
        if (oldVersion == 2)
        {
            DBHelper.execAll(db, dbManager.alertDbSql());
            // The alter text holds several statements, hence execAll, while the single UPDATE goes
            // through execSQL.
            db.execSQL(dbManager.updateDbSql());
        }
        else {
            db.execSQL(dbManager.DropDbSql());
            onCreate(db);
        }
    }

}
