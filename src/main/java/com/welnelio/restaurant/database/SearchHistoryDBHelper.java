/*
 * Keeps a search history of at most ROW_COUNT keywords, ordered by the time each keyword was last
 * searched. select returns the rows newest first. insert first removes any row with the same
 * keyword. It then trims the oldest rows so that at most ten remain once the new row is added, and
 * finally inserts the new row. Since the keyword is the primary key, searching a keyword again
 * moves it to the top with a fresh time instead of adding a second row.
 */
package com.welnelio.restaurant.database;

import java.util.ArrayList;
import java.util.List;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * 功能： 浏览痕迹---全局
 * 
 *
 */
public class SearchHistoryDBHelper extends SQLiteOpenHelper{
    public static final String DATABASE_NAME = "restaurant_search_history.db";
    private static final int DATABASE_VERSION = 1;
    private final int ROW_COUNT = 10;
	private static final String TABLE_NAME = "restaurant_search_history";
	private static final String KEYWORD = "keyword";
	private static final String TIME = "time";
	private static final String TYPE = "type";
	public static final int KEYWORD_INDEX = 0;
	public static final int TIME_INDEX = 1;
	public static final int TYPE_INDEX = 2;
	private static SearchHistoryDBHelper instance;

	public static SearchHistoryDBHelper getInstance(Context context) {
		if (instance == null) {
			instance = new SearchHistoryDBHelper(context);
		}
		return instance;
	}

	private SearchHistoryDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// time is stored as TEXT, so sorting compares strings, which agrees with numeric order
		// only for values of equal length.
		db.execSQL("CREATE TABLE " + TABLE_NAME + " (" 
        + KEYWORD + " TEXT PRIMARY KEY," 
        + TIME + " TEXT," 
        + TYPE + " TEXT" 
        + ")");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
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

        // The rows are sorted by time in descending order, so index 0 holds the newest search.
        return db.query(TABLE_NAME, null, null, null, null, null, TIME+" DESC");
	}
	
    public long insert(String keyword, String type, long time) {
    	ContentValues cv = new ContentValues();
    	cv.put(KEYWORD, keyword);
    	cv.put(TIME, ""+time);
    	cv.put(TYPE, type);
    	
    	SQLiteDatabase db = getWritableDatabase();
    	Cursor c = null;

    	String[] whereVal = {keyword};
    	c = db.query(TABLE_NAME, null,  KEYWORD+"=?", whereVal, null, null, null);
    	if (c != null && c.getCount() > 0) {
            String whereClause = KEYWORD + " = ?";
            // The old row has to be removed first, because inserting a second row with the same
            // primary-key keyword would fail.
            db.delete(TABLE_NAME, whereClause, whereVal);
    	}
    	c.close();
    	
    	// 记录条数
    	String[] columns = {"COUNT(*)"};
    	c = db.query(TABLE_NAME, columns, null, null, null, null, null);
    	if (c != null && c.getCount() > 0) {
    		if (c.moveToFirst()) {
    			int rowCount = c.getInt(0);
    			// The oldest rowCount-ROW_COUNT+1 rows are removed. For example, 12 rows lead to 3
    			// deletions, leaving 9, and the insert then makes 10.
    			if (rowCount >= ROW_COUNT) {
    				// 查询最早以前的记录条数
    				c = db.query(TABLE_NAME, new String[]{KEYWORD}, null, null, null, null, TIME+" LIMIT "+(rowCount-ROW_COUNT+1));
    				if (c != null && c.getCount() > 0) {
    					String value = "";
    					List<String> keywords = new ArrayList<String>();
    					c.moveToFirst();
    					while(!c.isAfterLast()) {
    						// One ? placeholder is built per keyword, and the trailing comma is
    						// removed below, so 3 keywords give "?,?,?".
    						value += "?,";
    						keywords.add(String.valueOf(c.getString(0)));
    						c.moveToNext();
    					}
    					if (value != null && value.endsWith(",")) {
    						value = value.substring(0, value.length()-1);
    					}
						Log.v("chong", "value="+value);
    					db.delete(TABLE_NAME, KEYWORD+" IN ("+value+")", keywords.toArray(new String[keywords.size()]));
    				}
    			}
    		}
    	}
        // The method returns the new row id, or -1 if the insert fails.
        return db.insert(TABLE_NAME, null, cv);
    }
}
