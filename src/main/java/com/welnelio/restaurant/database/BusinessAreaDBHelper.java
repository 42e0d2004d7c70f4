/*
 * Provides read-only queries over business areas, using one helper shared by every caller of
 * getInstance. Each select opens the readable database and returns an open Cursor; the caller must
 * close it. The lifecycle hooks create and migrate nothing, so the queries find their tables only
 * if they already exist in the database file. Three lookups are offered: every row of the info
 * table, the areas of one district with an optional pinyin prefix, and a prefix match on the info
 * table alone.
 */
package com.welnelio.restaurant.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welnelio.shareModule.comm.Log;

/**
 * 功能： 商圈操作
 * 
 *
 */
public class BusinessAreaDBHelper extends SQLiteOpenHelper{
    public static final String DATABASE_NAME = "restaurant_business_area.db";
    private static final int DATABASE_VERSION = 1;
	private static final String TABLE_INFO_NAME = "prod_business_area";
	private static final String TABLE_RELATION_NAME = "prod_business_area_relation";
	private static final String BUSINESS_AREA_ID = "business_area_id";
	private static final String BUSINESS_AREA_NAME = "business_area_name";
	private static final String DISTRICT_ID = "district_id";
	private static final String SHORT_PY = "short_py";
	/**
	 * BUSINESS_AREA_ID_INDEX and BUSINESS_AREA_NAME_INDEX match the two columns returned by the
	 * district query, id at 0 and name at 1.
	 */
	public static final int BUSINESS_AREA_ID_INDEX = 0;
	public static final int BUSINESS_AREA_NAME_INDEX = 1;
	public static final int SHORT_PY_INDEX = 2;
	public static final int DISTRICT_ID_INDEX = 1;
	private static BusinessAreaDBHelper instance;

    private BusinessAreaDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    
    /**
     * The helper is created once, from the first context passed, and later contexts are ignored.
     */
    public static BusinessAreaDBHelper getInstance(Context context) {
    	if(instance == null) {
    		instance = new BusinessAreaDBHelper(context);
    	}
    	return instance;
    }

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {
	}
	
	public Cursor select() {
    	SQLiteDatabase db = getReadableDatabase();

        // Null for the columns, selection and order means every column of every row, in storage
        // order.
        return db.query(TABLE_INFO_NAME, null, null, null, null, null, null);
	}
	
	/**
	 * 
	 * @param letter 商圈的首字母查询
	 * @param districtId 根据地区编号判断属于该区域下的商圈
	 */
	public Cursor select(String letter, String districtId) {
		SQLiteDatabase db = getReadableDatabase();
		// Joins the relation table, which links each area to a district, with the info table,
		// which holds the name and pinyin.
		String sql = "select " +
				"a."+BUSINESS_AREA_ID+",b."+BUSINESS_AREA_NAME +
				" from " +
				TABLE_RELATION_NAME+" a"+","+TABLE_INFO_NAME+" b" +
				" where a."+BUSINESS_AREA_ID+"=b."+BUSINESS_AREA_ID +
				" and a."+DISTRICT_ID+"=?";
		// String.valueOf turns a null districtId into the text "null", so the query then matches
		// only a district_id stored as that text.
		String[] args = {String.valueOf(districtId)};
		if(letter != null) {
			sql += " and b."+SHORT_PY +" like ?";
			// For example, letter "w" and district d give args {d, "w%"}, keeping the areas of d
			// whose short_py starts with w.
			args = new String[] {String.valueOf(districtId), letter + "%"};
		}
		
		Cursor cursor = db.rawQuery(sql, args);
		Log.v("chong", "sql="+sql);
		return cursor;
	}
	
	public Cursor select(String letter) {
		SQLiteDatabase db = getReadableDatabase();
		
		String sql = "select " +
				"*" +
				" from " +
				TABLE_INFO_NAME+ " where " +SHORT_PY +" like ?";
		// The trailing % makes this a prefix match, and a null letter becomes the pattern "null%".
		return db.rawQuery(sql, new String[] {letter + "%"});
	}
}
