/*
 * Reads region rows from the PUB_LOCATION table through one shared helper and returns open Cursors
 * that the caller must close. Every query goes through select, which opens the readable database
 * and applies a where clause with bound arguments. The lookup methods pass mColumns as the
 * projection, so the *_INDEX constants give each column's position in the returned rows. The rows
 * form a tree through PARENT_REGION, and the TYPE value separates the cities from the districts
 * and counties beneath them. onCreate and onUpgrade do nothing, so the table must already exist in
 * the database file.
 */
package com.welnelio.restaurant.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 城市信息
 * 
 */
public class CityDBHelper extends SQLiteOpenHelper {
	public static final String DATABASE_NAME = "restaurant_city.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_NAME = "PUB_LOCATION";
	public static final String ID = "ID";
	public static final String REGION_CODE = "REGION_CODE";
	public static final String PARENT_REGION = "PARENT_REGION";
	public static final String TYPE = "TYPE";
	public static final String NAME = "NAME";
	public static final String FIRST_PY = "FIRST_PY";
	public static final String GPS_X = "GPS_X";
	public static final String GPS_Y = "GPS_Y";

	public static final int ID_INDEX = 0;
	/**
	 * 地区编号
	 */
	public static final int REGION_CODE_INDEX = 1;
	public static final int PARENT_REGION_INDEX = 2;
	public static final int TYPE_INDEX = 3;
	public static final int NAME_INDEX = 4;
	public static final int FIRST_PY_INDEX = 5;
	public static final int GPS_X_INDEX = 6;
	public static final int GPS_Y_INDEX = 7;

	public static final String SORT_VALUE = "SORT_VALUE";
	public static final String IS_FREQUENT = "IS_FREQUENT";

	private static CityDBHelper instance;

	private CityDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public static CityDBHelper getInstance(Context context) {
		if (instance == null) {
			instance = new CityDBHelper(context);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase arg0) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {
	}

	/**
	 * A null columns argument returns every column, and a null selection returns every row.
	 */
	public Cursor select(String[] columns, String selections, String[] whereArgs) {
		SQLiteDatabase db = getReadableDatabase();
		return db.query(TABLE_NAME, columns, selections, whereArgs,
				null, null, null);
	}

	/**
	 * The order of this array fixes the column positions, so ID_INDEX 0 through GPS_Y_INDEX 7 are
	 * valid only for cursors queried with it.
	 */
	private String[] mColumns = { ID, REGION_CODE, PARENT_REGION, TYPE, NAME,
			FIRST_PY, GPS_X, GPS_Y };

	/**
	 * 查询所有城市
	 */
	public Cursor selectAllCity() {
		String selections = TYPE + "=?";
		// 返回的是类型是city的信息
		String[] whereArgs = new String[] { "2" };
		return select(mColumns, selections, whereArgs);
	}

	/**
	 * 查询 制定城市的 区县
	 * 
	 * @param cityCode 城市的地区编号
	 */
	public Cursor selectCityDistrict(String cityCode) {
		// For a city code c, the arguments are {"3", c}, which yields the type-3 rows whose parent
		// is c.
		String selections = TYPE + "=? AND " + PARENT_REGION + "=?";
		// 返回的是类型是区县的信息
		String[] whereArgs = new String[] { "3", cityCode };
		return select(mColumns, selections, whereArgs);
	}

	/**
	 * 
	 * @param cityCode 当前城市的地区编号
	 */
	public Cursor selectCity(String cityCode) {
		String selections = TYPE + "=? AND " + REGION_CODE + "=?";
		// 返回的是类型是city的信息
		String[] whereArgs = new String[] { "2", cityCode };
		// The result comes back empty when no type-2 row has this code.
		return select(mColumns, selections, whereArgs);
	}

}
