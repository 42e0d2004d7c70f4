/*
 * Keeps a local cache of first-level cuisine entries in one SQLite table keyed by cuisine_id.
 * insert copies a CuisineInfo into a row unless that ID is already present, select returns every
 * row, and deleteAll empties the table. All callers share one helper from getInstance. Raising
 * DATABASE_VERSION triggers onUpgrade, which drops and recreates the table, so cached rows are
 * lost.
 */
package com.welnelio.restaurant.view.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welnelio.restaurant.entity.CuisineInfo;
import com.welnelio.shareModule.comm.Log;

/**
 * 菜系一级分类数据库
 *
 */
public class CuisineDBHelper extends SQLiteOpenHelper{
	private final String TAG = "CuisineDBHelper";
	private static final int DATABASE_VERSION = 2;
	
	public static final String DATABASE_NAME = "restaurant_cuisine_first.db";
	private static final String TABLE_NAME = "restaurant_cuisine_first";
	
	private static final String CUISINE_ID="cuisine_id";//菜系一级分类ID
	private static final String CUISINE_NAME="cuisine_name";//菜系一级分类名称
	private static final String CUISINE_TYPE="cuisine_type";//菜系一级分类类型
	private static final String SORT="sort";//菜系一级分类排序
	private static final String PROVINCE_ID="province_id";
	
	/**
	 * The indexes follow the column order of the CREATE TABLE in onCreate, which is also the order
	 * select returns because it asks for all columns.
	 */
	public static final int CUISINE_ID_INDEX =0;
	public static final int CUISINE_NAME_INDEX =1;
	public static final int CUISINE_TYPE_INDEX =2;
	public static final int SORT_INDEX =3;
	public static final int PROVINCE_ID_INDEX =4;
	
	private static CuisineDBHelper instance;
	
	private CuisineDBHelper(Context context){
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	public static CuisineDBHelper getInstance(Context context){
		if(instance==null){
			instance = new CuisineDBHelper(context);
		}
		return instance;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d(TAG,"ReviewHistoryDB onCreate");
		String create_cuisine_first_table = "CREATE TABLE "+TABLE_NAME+" ("
				+CUISINE_ID+" TEXT PRIMARY KEY,"
				+CUISINE_NAME+" TEXT,"
				+CUISINE_TYPE+" TEXT,"
				+SORT+" TEXT,"
				+PROVINCE_ID+" TEXT)";
		db.execSQL(create_cuisine_first_table);
	}
	

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The table is a cache, so an upgrade discards it instead of migrating it; for example, a
		// device at version 1 opening version 2 starts with an empty table.
		String sql = "drop table if exists "+TABLE_NAME;
		db.execSQL(sql);
		onCreate(db);
	}
	
	
	public void deleteAll(){
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_NAME, null, null);
	}
	
	
	public Cursor select(){
		SQLiteDatabase db = this.getReadableDatabase();
		return db.query(TABLE_NAME, null, null, 
				null, null, null, null);
	}
	
	/**
	 * Returns -1 both when a row with the same cuisine_id exists and when SQLiteDatabase.insert
	 * fails, and otherwise the new row ID. Because the existence query runs first, a repeated ID
	 * is turned away before it reaches the primary key.
	 */
	public long insert(CuisineInfo cuis){
		
		ContentValues cv = new ContentValues();
		
		cv.put(CUISINE_ID, cuis.getCuisineFirstId());
		cv.put(CUISINE_NAME, cuis.getCuisineFirstName());
		cv.put(CUISINE_TYPE, cuis.getCuisineType());
		cv.put(SORT, cuis.getSort());
		cv.put(PROVINCE_ID,cuis.getProvinceId());
		
		//检查数据是否已存在
		boolean isExist = false;
		SQLiteDatabase db = this.getWritableDatabase();
		String selection = CUISINE_ID+"=?";
		String[] selectionArgs = {cuis.getCuisineFirstId()};
		Cursor c = db.query(TABLE_NAME, null, selection, selectionArgs, null, null, null);
		if(c!=null){
			if(c.getCount()>0){
				isExist = true;
			}
			c.close();
		}
		c.close();
		if(isExist){
			return -1;
		}
		
		return db.insert(TABLE_NAME, null, cv);
	}

}
