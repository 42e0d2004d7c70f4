/*
 * Stores the first-level cuisine list in its own table, created in onCreate and keyed by
 * cuisine_id. Callers go through getInstance to get one shared helper. They fill the table with
 * insert, read it back with select, and clear it with deleteAll. Every column is stored as TEXT,
 * and the *_INDEX constants follow the column order of the CREATE statement. Because onUpgrade
 * drops the table and then calls onCreate, raising DATABASE_VERSION erases the stored rows. After
 * an upgrade the data has to be inserted again.
 */
package com.welnelio.restaurant.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welnelio.restaurant.entity.CuisineInfo;
import com.welnelio.shareModule.comm.Log;

/**
 * 功能： 菜系操作
 * 
 *
 */
public class CuisineDBHelper extends SQLiteOpenHelper{
    public static final String DATABASE_NAME = "restaurant_cuisine_first.db";
    private static final int DATABASE_VERSION = 2;
	private static final String TABLE_NAME = "restaurant_cuisine_first";
	private static final String CUISINE_ID = "cuisine_id";
	private static final String CUISINE_NAME = "cuisine_name";
	private static final String CUISINE_TYPE = "cuisine_type";
	private static final String SORT = "sort";
	private static final String PROVINCE_ID = "province_id";
	public static final int CUISINE_ID_INDEX = 0;
	public static final int CUISINE_NAME_INDEX = 1;
	public static final int CUISINE_TYPE_INDEX = 2;
	public static final int SORT_INDEX = 3;
	public static final int PROVINCE_ID_INDEX = 4;
    private final String TAG = "CuisineDBHelper";
	private static CuisineDBHelper instance;

	/**
	 * The helper is built once, from the first context passed.
	 */
	public static CuisineDBHelper getInstance(Context context) {
		if (instance == null) {
			instance = new CuisineDBHelper(context);
		}
		return instance;
	}

	private CuisineDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "ReviewHistoryDB onCreate");
		db.execSQL("CREATE TABLE " + TABLE_NAME + " (" 
        + CUISINE_ID + " TEXT PRIMARY KEY," 
        + CUISINE_NAME + " TEXT," 
        + CUISINE_TYPE + " TEXT," 
        + SORT + " TEXT," 
        + PROVINCE_ID + " TEXT" 
        + ")");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping the table loses all data, so after an upgrade the list has to be loaded again.
        String sql = "drop table if exists " + TABLE_NAME;
        db.execSQL(sql);
        onCreate(db);
	}
	
    public void deleteAll() {
    	SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE_NAME, null, null);
    }
	
	public Cursor select() {
    	SQLiteDatabase db = getReadableDatabase();

        return db.query(TABLE_NAME, null, null, null, null, null, null);
	}
	
    /**
     * The method returns the new row id, or -1 either when the id already exists or when the
     * insert fails. An existing row is never updated.
     */
    public long insert(CuisineInfo cuis) {
    	
    	long row = -1;
    	
    	ContentValues cv = new ContentValues();
    	cv.put(CUISINE_ID, cuis.getCuisineFirstId());
    	cv.put(CUISINE_NAME, cuis.getCuisineFirstName());
    	cv.put(CUISINE_TYPE, cuis.getCuisineType());
    	cv.put(SORT, cuis.getSort());
    	cv.put(PROVINCE_ID, cuis.getProvinceId());
    	
    	boolean isExist = false;
    	
    	Cursor c = null;
    	SQLiteDatabase db = getWritableDatabase();
    	String[] whereVal = {cuis.getCuisineFirstId()};
    	// cuisine_id is the primary key, so this count is either 0 or 1.
    	c = db.query(TABLE_NAME, null, CUISINE_ID + "=?", whereVal, null, null, null);
    	if (c != null) {
    		if (c.getCount() > 0) {
    			isExist = true;
    		}
    		c.close();
    	}
    	
    	c.close();
    	
    	// The existence check skips duplicates, because inserting a duplicate primary key would
    	// make insert fail.
    	if (!isExist) {
    		row = db.insert(TABLE_NAME, null, cv);
    	}
    	
    	
    	return row;
    }
}
