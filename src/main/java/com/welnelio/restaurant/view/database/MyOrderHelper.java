/*
 * Defines the SQLite schema for locally stored restaurant orders. The orders table holds one row
 * per order with restaurant, contact, date and total fields, and is created if missing.
 * getInstance keeps one helper built from the first call's name, factory and version. A higher
 * version makes onUpgrade drop the table, which deletes every stored order.
 */
package com.welnelio.restaurant.view.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MyOrderHelper extends SQLiteOpenHelper {

	/** 表格名称 **/
	public static final String TABLE_NAME = "orders";
	/** 数据库名称 **/
	public static final String DB_NAME = "book_restaurant";
	/** 主键 **/
	public static final String ID = "_id";
	
	public static final String ORDERID = "id";
	/** 餐厅ID **/
	public static final String RESTAURANT_ID = "rid";
	/** 餐厅名称 **/
	public static final String RESTAURANT_NAME = "rname";

	/** 创建时间 **/
	public static final String CREATED_DATE = "created";
	/** 就餐时间 **/
	public static final String DINING_DATE = "dining";
	
	/** 联系人 **/
	public static final String CREATE_NAME = "name";
	/** 联系人电话 **/
	public static final String CREATE_PHONE = "phone";
	/** 总消费 **/
	public static final String TOTAL = "total";
	/** 简要信息 **/
	public static final String NOTE = "note";
	/** 地址 **/
	public static final String ADDRESS = "raddress";
	
	/** Order默认按创建时间降序排列 **/
	public static final String DEFAULT_SORT_ORDER = CREATED_DATE + " DESC";

	private static MyOrderHelper instance;
	
	public static final int NEWVERSION = 0;
	public static final int VERSION = 2;
	
	private MyOrderHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	/**
	 * Arguments after the first call are ignored, so a caller passing a different name or version
	 * still gets the first helper.
	 */
	public static MyOrderHelper getInstance(Context context,String name, SQLiteDatabase.CursorFactory factory,
			int version){
		if(instance == null){
			instance = new MyOrderHelper(context,name,factory,version);
		}
		return instance;
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
        // Declaring _id as INTEGER PRIMARY KEY makes it SQLite's rowid, so it is filled in when
        // not supplied, and the name _id is what Android's CursorAdapter requires. SQLite does not
        // enforce the declared VARCHAR lengths.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("  
                + ID + " INTEGER PRIMARY KEY," 
                + ORDERID + " INTEGER,"
                + RESTAURANT_ID + " INTEGER," 
                + RESTAURANT_NAME + " VARCHAR(100)," 
                + CREATED_DATE + " INTEGER," 
                + DINING_DATE + " INTEGER," 
                + CREATE_NAME + " VERCHAR(80)," 
                + CREATE_PHONE + " VARCHAR(40)," 
                + TOTAL + " INTEGER," 
                + NOTE + " TEXT," 
                + ADDRESS + " VARCHAR(200)" 
                + ");");		
	}

	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w("MY ORDERS", "Upgrading database from version " + oldVersion
				+ " to " + newVersion + ", which will destroy all old data");
		// Any version increase discards all orders rather than migrating them; onCreate then
		// rebuilds an empty table.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);

	}
}
