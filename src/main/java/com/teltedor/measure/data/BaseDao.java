package com.teltedor.measure.data;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.os.Build;

import com.teltedor.measure.app.MeasureApi;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * T types only the query, update and delete helpers. save, insert and update take any object and
 * pick the DAO from its runtime class.
 */
public class BaseDao<T> {

	/**
	 * 使用全局的数据库帮助类
	 */
	public BaseDao()
	{
		// MeasureApi.mContext must be set before any DAO is built, because getInstance
		// dereferences it.
		setDbHelper(HouseDbHelper.getInstance(MeasureApi.mContext));
	}

	/** 数据库帮助类  ***/
	public HouseDbHelper dbHelper;
	
	/**
	 * ORMLite chooses insert or update by the object's id. Errors are swallowed with no result.
	 */
	public void save(Object item){
		try {
			Dao dao = dbHelper.getDao(item.getClass());
			dao.createOrUpdate(item);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
		/**
		 * 添加记录到数据库
		 * @param item
		 * @return 新增的记录数，出错时为-1
		 */
	public int insert(Object item){
		Dao dao;
		int count = -1;
		try {
			dao = dbHelper.getDao(item.getClass());
			count = dao.create(item);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return count;
	}


	/**
	 * 按条件查询数据库
	 * @param clazz
	 * @param columnName
	 * @param columnValue
	 * @return 查询结果，出错时为空列表
	 */
	public List<T> queryByEq(Class<T> clazz,String columnName, Object columnValue) {
		Dao<T,String> dao;
		try {
			dao =dbHelper.getDao(clazz);
			return  dao.queryForEq(columnName,columnValue);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return new ArrayList<T>();
	}

	/**
	 * 更新数据库中指定记录
	 * @param clazz
	 * @param contentValues
	 * @param selection
	 * @param selectionArgs
	 * @return
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public int updateWhere(Class<T> clazz,ContentValues contentValues , String selection ,Object selectionArgs) {
		Dao<T,String> dao;
		int count =-1;
		try {
			dao =dbHelper.getDao(clazz);
			UpdateBuilder<T,String> ub = dao.updateBuilder();
			// selection is a single column name matched for equality, not an SQL clause.
			ub.where().eq(selection, selectionArgs);
			// Each key must be a column name. Its value is written unchanged.
			for(String key:contentValues.keySet()){
				ub.updateColumnValue(key,contentValues.get(key));
			}
			count =ub.update();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return  count;
	}
	
	/**
	 * 更新数据库中的指定记录
	 * @param obj
	 * @return
	 */
	public int update(Object obj){
		Dao dao;
		int count = -1;
		try {
			dao = dbHelper.getDao(obj.getClass());
			count = dao.update(obj);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * Returns the number of rows removed, or -1 when an error was caught.
	 */
	public int deleteWhere(Class<T> clazz, String columnName, Object columnValue){
		Dao<T,String> dao;
		int count =-1;
		try {
			dao =dbHelper.getDao(clazz);
			DeleteBuilder<T,String>db =dao.deleteBuilder();
			db.where().eq(columnName,columnValue);
			count =db.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return  count;
	}

	   public void setDbHelper(HouseDbHelper dbHelper){
	        this.dbHelper = dbHelper;
	    }

}
