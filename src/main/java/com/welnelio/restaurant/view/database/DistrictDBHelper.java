/*
 * Caches district rows in one SQLite table keyed by district_id, each with a name, code and city
 * ID. insert stores a DistrictInfo unless its ID is present, select returns all rows, and
 * deleteAll clears them. One shared helper comes from getInstance. A DATABASE_VERSION increase
 * makes onUpgrade drop and recreate the table, discarding the cache.
 */
package com.welnelio.restaurant.view.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welnelio.restaurant.entity.DistrictInfo;
import com.welnelio.shareModule.comm.Log;

/**
 * 区域信息数据库
 *
 */
public class DistrictDBHelper extends SQLiteOpenHelper{
	private final String TAG = "DistrictDBHelper";
	private static final int DATABASE_VERSION = 2;
	
	public static final String DATABASE_NAME = "restaurant_district.db";
	private static final String TABLE_NAME = "restaurant_district";
	
	private static final String DISTRICT_ID="district_id";//区域ID
	private static final String DISTRICT_NAME="district_name";//区域名称
	private static final String DISTRICT_CODE="district_code";//区域Code
	private static final String CITY_ID="city_id";//城市ID
	
	/**
	 * DISTRICT_CODE_INDEX comes before CITY_ID_INDEX because those are the table's column
	 * positions, even though insert puts the values in the other order; ContentValues is keyed by
	 * name, so that order does not matter.
	 */
	public static final int DISTRICT_ID_INDEX =0;
	public static final int DISTRICT_NAME_INDEX =1;
	public static final int DISTRICT_CODE_INDEX =2;
	public static final int CITY_ID_INDEX =3;
	
	private static DistrictDBHelper instance;
	
	private DistrictDBHelper(Context context){
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	public static DistrictDBHelper getInstance(Context context){
		if(instance==null){
			instance = new DistrictDBHelper(context);
		}
		return instance;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d(TAG,"ReviewHistoryDB onCreate");
		String create_district_table = "CREATE TABLE "+TABLE_NAME+" ("
				+DISTRICT_ID+" TEXT PRIMARY KEY,"
				+DISTRICT_NAME+" TEXT,"
				+DISTRICT_CODE+" TEXT,"
				+CITY_ID+" TEXT)";
		db.execSQL(create_district_table);
	}
	

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String sql = "drop table if exists "+TABLE_NAME;
		db.execSQL(sql);
		onCreate(db);
	}
	
	
	/**
	 * Clears all rows but keeps the table, so later inserts need no onCreate.
	 */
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
	 * A repeated district_id returns -1 without writing; otherwise the result of
	 * SQLiteDatabase.insert is returned, which is the new row ID or -1 on failure.
	 */
	public long insert(DistrictInfo dis){
		
		ContentValues cv = new ContentValues();
		
		cv.put(DISTRICT_ID, dis.getDistrictId());
		cv.put(DISTRICT_NAME, dis.getDistrictName());
		cv.put(CITY_ID, dis.getCityId());
		cv.put(DISTRICT_CODE, dis.getDistrictCode());
		
		//检查数据是否已存在
		boolean isExist = false;
		SQLiteDatabase db = this.getWritableDatabase();
		String selection = DISTRICT_ID+"=?";
		String[] selectionArgs = {dis.getDistrictId()};
		Cursor c = db.query(TABLE_NAME, null, selection, selectionArgs, null, null, null);
		if(c!=null){
			if(c.getCount()>0){
				isExist = true;
			}
			c.close();
		}
		
		if(isExist){
			return -1;
		}
		
		return db.insert(TABLE_NAME, null, cv);
	}

}
