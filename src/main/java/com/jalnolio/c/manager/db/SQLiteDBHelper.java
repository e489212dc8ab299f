/*
 * Stores text messages for two conversations, Consulting and Complain, in DECORATION.db. The table
 * layouts come from ConsultingColumn and ComplainColumn, and each read rebuilds Message objects
 * from the text, face and time columns. The instance methods all go through the static
 * mSqLiteHelper, so getInstance must have been called first.
 */
package com.jalnolio.c.manager.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalnolio.c.model.Message;

import java.util.ArrayList;

public class SQLiteDBHelper extends SQLiteOpenHelper{
	
	private static final String DB_NAME = "DECORATION.db";
	
	private static final int DB_VERSION = 1;
	
	private static SQLiteDBHelper mSqLiteHelper = null;
	
	/**
	 * The first Context passed in is the one the database is opened with; later calls ignore their
	 * argument.
	 */
	public static SQLiteDBHelper getInstance(Context context) {
		if (mSqLiteHelper == null) {
			mSqLiteHelper = new SQLiteDBHelper(context);
		}
		return mSqLiteHelper;
	}

	private SQLiteDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTable(db);
	}

	/**
	 * With DB_VERSION at 1 nothing is migrated, so raising the version leaves the existing tables
	 * exactly as they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	/**
	 * Both tables are dropped before they are recreated, so the step can run even if tables of the
	 * same names already exist.
	 */
	private void createTable(SQLiteDatabase db) {
		db.execSQL(new StringBuilder().append("DROP TABLE IF EXISTS ").append(ComplainColumn.TABLE_NAME).toString());
		db.execSQL(new StringBuilder().append("DROP TABLE IF EXISTS ").append(ConsultingColumn.TABLE_NAME).toString());
		ComplainColumn complainColumn = ComplainColumn.newInstance();
		db.execSQL(complainColumn.getTableCreator());
		ConsultingColumn consultingColumn = ConsultingColumn.newInstance();
        db.execSQL(consultingColumn.getTableCreator());
	}
	
	/**
	 * face is stored as given; readers later map only 0 to OUTGOING.
	 */
	public void insertConsulting(String text, int face, long time){
		SQLiteDatabase db = mSqLiteHelper.getReadableDatabase();
		ContentValues values = new ContentValues();
		values.put(ConsultingColumn.FACE, face);
		values.put(ConsultingColumn.TEXT, text);
		values.put(ConsultingColumn.TIME, time);
		db.insert(ConsultingColumn.TABLE_NAME, null, values);
	}
	
	/**
	 * With no ORDER BY, "last" means the last row in the order SQLite returns, not the row with
	 * the highest time.
	 */
	public Message getLastConsulting(){
		SQLiteDatabase db = mSqLiteHelper.getReadableDatabase();
		
		Cursor cursor = db.query(ConsultingColumn.TABLE_NAME, null, null, null, null, null, null);
		Message dto = null;
		if (null != cursor) {
			// An empty table has no last row; return null then
			if (cursor.moveToLast()) {
	            dto = new Message();

	            String text = cursor.getString(cursor.getColumnIndex(ConsultingColumn.TEXT));
	            int face = cursor.getInt(cursor.getColumnIndex(ConsultingColumn.FACE));
	            long time = cursor.getLong(cursor.getColumnIndex(ConsultingColumn.TIME));
	            // Only a stored 0 is outgoing; 1, -1 or any other value becomes INCOMING.
	            if(face == 0)
	            	dto.face = Message.Face.OUTGOING;
	            else
	            	dto.face = Message.Face.INCOMING;
				dto.contentType = Message.ContentType.TEXT;
				dto.content = text;
				dto.sentTime = time;
			}
			cursor.close();
		}
		return dto;
	}
	
	/**
	 * Returns every Consulting row in query order. For an empty table, moveToFirst fails,
	 * isAfterLast is already true, and the list comes back empty rather than null.
	 */
	public ArrayList<Message> getConsulting(){
		SQLiteDatabase db = mSqLiteHelper.getReadableDatabase();
		ArrayList<Message> list = new ArrayList<Message>();
		Cursor cursor = db.query(ConsultingColumn.TABLE_NAME, null, null, null, null, null, null);
		
		if (null != cursor) {
		    cursor.moveToFirst();
		    while (!cursor.isAfterLast()) {

		        String text = cursor.getString(cursor.getColumnIndex(ConsultingColumn.TEXT));
		        int face = cursor.getInt(cursor.getColumnIndex(ConsultingColumn.FACE));
		        long time = cursor.getLong(cursor.getColumnIndex(ConsultingColumn.TIME));
		        Message dto = new Message();
		        if(face == 0)
                    dto.face = Message.Face.OUTGOING;
                else
                    dto.face = Message.Face.INCOMING;
		        dto.contentType = Message.ContentType.TEXT;
		        dto.content = text;
		        dto.sentTime = time;
		        list.add(dto);
		        cursor.moveToNext();
		    }
			cursor.close();
		}
		return list;
	}
	
	/**
	 * Same mapping as insertConsulting, but writes to the Complain table.
	 */
	public void insertComplain(String text, int face, long time){
		SQLiteDatabase db = mSqLiteHelper.getReadableDatabase();
		ContentValues values = new ContentValues();
		values.put(ComplainColumn.FACE, face);
		values.put(ComplainColumn.TEXT, text);
		values.put(ComplainColumn.TIME, time);
		db.insert(ComplainColumn.TABLE_NAME, null, values);
	}
	
	/**
	 * Mirrors getLastConsulting on the Complain table, returning null for an empty table.
	 */
	public Message getLastComplain(){
		SQLiteDatabase db = mSqLiteHelper.getReadableDatabase();
		
		Cursor cursor = db.query(ComplainColumn.TABLE_NAME, null, null, null, null, null, null);
		Message dto = null;
		if (null != cursor) {
			// An empty table has no last row; return null then
			if (cursor.moveToLast()) {
	            dto = new Message();

	            String text = cursor.getString(cursor.getColumnIndex(ComplainColumn.TEXT));
	            int face = cursor.getInt(cursor.getColumnIndex(ComplainColumn.FACE));
	            long time = cursor.getLong(cursor.getColumnIndex(ComplainColumn.TIME));
	            if(face == 0)
	            	dto.face = Message.Face.OUTGOING;
	            else
	            	dto.face = Message.Face.INCOMING;
				dto.contentType = Message.ContentType.TEXT;
				dto.content = text;
				dto.sentTime = time;
			}
			cursor.close();
		}
		return dto;
	}
	
	/**
	 * Mirrors getConsulting on the Complain table: rows come back in query order, and an empty
	 * table gives an empty list.
	 */
	public ArrayList<Message> getComplains(){
		SQLiteDatabase db = mSqLiteHelper.getReadableDatabase();
		ArrayList<Message> list = new ArrayList<Message>();
		Cursor cursor = db.query(ComplainColumn.TABLE_NAME, null, null, null, null, null, null);
		
		if (null != cursor) {
		    cursor.moveToFirst();
		    while (!cursor.isAfterLast()) {

		        String text = cursor.getString(cursor.getColumnIndex(ComplainColumn.TEXT));
		        int face = cursor.getInt(cursor.getColumnIndex(ComplainColumn.FACE));
		        long time = cursor.getLong(cursor.getColumnIndex(ComplainColumn.TIME));
		        Message dto = new Message();
		        if(face == 0)
                    dto.face = Message.Face.OUTGOING;
                else
                    dto.face = Message.Face.INCOMING;
		        dto.contentType = Message.ContentType.TEXT;
		        dto.content = text;
		        dto.sentTime = time;
		        list.add(dto);
		        cursor.moveToNext();
		    }
			cursor.close();
		}
		return list;
	}
	
	/**
	 * Removes every row from both tables but keeps the tables themselves, so inserts work again
	 * straight away.
	 */
	public void clearDatabase(){
		SQLiteDatabase sqliteData = mSqLiteHelper.getWritableDatabase();
		sqliteData.delete(ComplainColumn.TABLE_NAME, null, null);
		sqliteData.delete(ConsultingColumn.TABLE_NAME, null, null);
	}

}
