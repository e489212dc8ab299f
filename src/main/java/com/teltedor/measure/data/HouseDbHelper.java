/*
 * Opens the houselayout.db SQLite database at schema version 5 through ORMLite and shares it as
 * one process-wide helper, which BaseDao obtains through getInstance. A new database gets the
 * layout and picture tables built from their annotated classes. An older one is brought forward by
 * onUpgrade, which chooses a starting step from the old version number and then runs every later
 * step in order.
 */
package com.teltedor.measure.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.teltedor.measure.bean.HousePicModel;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class HouseDbHelper extends OrmLiteSqliteOpenHelper {

	private static HouseDbHelper instance;
	/**
	 * getInstance always builds the helper with this name and version, so raising the version
	 * makes onUpgrade run with the old number, and every branch there must then reach the new
	 * schema.
	 */
	private static String databaseName = "houselayout.db";
	private static int databaseVersion = 5;

	public HouseDbHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory, int databaseVersion) {
            super(context, databaseName, factory, databaseVersion);
	}

	public HouseDbHelper(Context context) {
		this(context, databaseName, null, databaseVersion);
	}

	public static synchronized HouseDbHelper getInstance(Context context)
	{
		// The helper is switched to the application context so that it never holds a shorter-lived
		// context. Only the first call's context is used, and a null context throws
		// NullPointerException here.
		context = context.getApplicationContext();
		if (instance == null)
		{
			synchronized (HouseDbHelper.class)
			{
				if (instance == null)
				{
					instance = new HouseDbHelper(context);
				}
			}
		}


		return instance;
	}

	/**
	 * Runs only for a new database and creates both tables at the current schema straight from
	 * their classes. A SQLException is printed, not rethrown.
	 */
	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, HouseLayoutEntity.class);
			TableUtils.createTable(connectionSource, HousePicModel.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each branch starts at the step after its old version and then runs every later step. For
	 * example, oldVersion 3 adds areas_data, then the picture table with flatData and detail_area.
	 * newVersion is not read, and an old version outside 1 to 4 changes nothing.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		if(oldVersion == 1)
		{
			addVersionColumns(sqLiteDatabase);
			addQuotationDataColumn(sqLiteDatabase);
			addAreasDataColumn(sqLiteDatabase);
			addFlatDataColumns(sqLiteDatabase, connectionSource);
		}
		else if(oldVersion == 2)
		{
			addQuotationDataColumn(sqLiteDatabase);
			addAreasDataColumn(sqLiteDatabase);
			addFlatDataColumns(sqLiteDatabase, connectionSource);
		}
		else if(oldVersion == 3)
		{
			addAreasDataColumn(sqLiteDatabase);
			addFlatDataColumns(sqLiteDatabase, connectionSource);

		}
		else if(oldVersion == 4)
		{
			addFlatDataColumns(sqLiteDatabase, connectionSource);
		}
	}

	private void addVersionColumns(SQLiteDatabase sqLiteDatabase) {
		sqLiteDatabase.execSQL("ALTER TABLE houselayout ADD  version TEXT ");
		sqLiteDatabase.execSQL("ALTER TABLE houselayout ADD  origin TEXT ;");
		sqLiteDatabase.execSQL("ALTER TABLE houselayout ADD  softdata TEXT ;");
	}

	private void addQuotationDataColumn(SQLiteDatabase sqLiteDatabase) {
		sqLiteDatabase.execSQL("ALTER TABLE houselayout ADD  quotation_data TEXT ");
	}

	private void addAreasDataColumn(SQLiteDatabase sqLiteDatabase) {
		sqLiteDatabase.execSQL("ALTER TABLE houselayout ADD  areas_data TEXT ");
	}

	// 创建图片表，并为houselayout添加flatData和detail_area列
	private void addFlatDataColumns(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource)
	{
		try {
			// A failure is only printed, so the two column additions below still run.
			TableUtils.createTable(connectionSource, HousePicModel.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		sqLiteDatabase.execSQL("ALTER TABLE houselayout ADD  flatData TEXT ");
		sqLiteDatabase.execSQL("ALTER TABLE houselayout ADD  detail_area TEXT ");
	}

}
