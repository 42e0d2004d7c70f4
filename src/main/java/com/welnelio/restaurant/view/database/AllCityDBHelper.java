/*
 * Reads a prebuilt city database. getInstance hands out one shared helper, and selectAllCity
 * narrows the PUB_LOCATION table to rows whose TYPE is "2" and returns them as a Cursor. onCreate
 * and onUpgrade are empty, so the table must already exist in restaurant_city.db before any query.
 */
package com.welnelio.restaurant.view.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 餐厅点评的所有城市数据库
 *
 */
public class AllCityDBHelper extends SQLiteOpenHelper{
	
	private static final int DATABASE_VERSION = 1;
	
	public static final String DATABASE_NAME = "restaurant_city.db";
	private static final String TABLE_NAME = "PUB_LOCATION";
	
	public static final String ID = "ID";
	public static final String REGION_CODE = "REGION_CODE";
	public static final String PARENT_REGION = "PARENT_REGION";
	public static final String TYPE = "TYPE";
	public static final String NAME = "NAME";
	public static final String AREA_CODE = "AREA_CODE";
	public static final String FIRST_PY = "FIRST_PY";
	public static final String BUSINESS_FLAG = "BUSINESS_FLAG";
	public static final String SORT_VALUE = "SORT_VALUE";
	public static final String IS_FREQUENT = "IS_FREQUENT";
	
	/**
	 * Positions of the columns in a Cursor from selectAllCity, matching the order of mColumns;
	 * SORT_VALUE and IS_FREQUENT have no index because mColumns leaves them out.
	 */
	public static final int ID_INDEX = 0;
	public static final int REGION_CODE_INDEX = 1;
	public static final int PARENT_REGION_INDEX = 2;
	public static final int TYPE_INDEX = 3;
	public static final int NAME_INDEX = 4;
	public static final int AREA_CODE_INDEX = 5;
	public static final int FIRST_PY_INDEX = 6;
	public static final int BUSINESS_FLAG_INDEX = 7;
	
	
	private String[] mColumns = {ID,REGION_CODE,PARENT_REGION,TYPE,NAME,
			AREA_CODE,FIRST_PY,BUSINESS_FLAG};
	
	private static AllCityDBHelper instance;
	
	private AllCityDBHelper(Context context){
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	/**
	 * Creates one shared helper on first use; the Context from the first call is kept and later
	 * Context arguments are ignored.
	 */
	public static AllCityDBHelper getInstance(Context context){
		if(instance==null){
			instance = new AllCityDBHelper(context);
		}
		return instance;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		
	}
	

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	
	/**
	 * Passing null columns returns every column; the caller owns the returned Cursor and must
	 * close it.
	 */
	public Cursor select(String[] columns, String selection,
			String[] selectionArgs) {
		
		SQLiteDatabase db = this.getReadableDatabase();
		return db.query(TABLE_NAME, columns, selection, 
				selectionArgs, null, null, null);
	}
	
	public Cursor selectAllCity(){
		//查询所有的城市
		String selection = "TYPE=?";
		String[] selectionArgs = {"2"};
		return select(mColumns, selection, selectionArgs);
	}


}
