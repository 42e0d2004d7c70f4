/*
 * Keeps a local SQLite history of restaurants, one row per restaurant id, with every column stored
 * as text. Callers get one shared helper from getInstance. It creates the table on first open and
 * drops and rebuilds it on any version change. insert stores a restaurant together with its city
 * fields and replaces any row with the same id. select returns every row, delete removes one id
 * and deleteAll empties the table. The public index constants match the column order in the CREATE
 * TABLE statement, so callers who read select's Cursor by index rely on that order.
 */
package com.welnelio.restaurant.view.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welnelio.restaurant.entity.CityInfo;
import com.welnelio.restaurant.entity.RestaurantInfo;
import com.welnelio.shareModule.comm.Log;

public class ReviewHistoryDBHelper extends SQLiteOpenHelper {
	private final String TAG = "ReviewHistoryDBHelper";
	public static final String DATABASE_NAME = "restaurant_review_history.db";
	/**
	 * Built lazily by the first getInstance call and shared by all later callers.
	 */
	private static ReviewHistoryDBHelper instance = null;
	private static final int DATABASE_VERSION = 4;
	private static final String RESTAURANT_HISTORY_TABLE_NAME = "restaurant_review_history";
	/** 餐馆ID： */
	private static final String RESTAURANT_ID = "res_id";
	/**
	 * Each index is the column's position in the CREATE TABLE statement, counted from zero.
	 * Because select asks for all columns, the Cursor uses the same order: city_name is the 21st
	 * column, so CITY_NAME_INDEX is 20. Adding or moving a column means renumbering these
	 * constants.
	 */
	public static final int RESTAURANT_ID_INDEX = 0;
	/** 餐馆名字 */
	private static final String RESTAURANT_NAME = "res_name";
	public static final int RESTAURANT_NAME_INDEX = 1;
	/** 地址： */
	private static final String RESTAURANT_ADDRESS = "res_address";
	public static final int RESTAURANT_ADDRESS_INDEX = 2;
	/** 星级评价： */
	private static final String RESTAURANT_STAR = "res_star";
	public static final int RESTAURANT_STAR_INDEX = 3;
	/** 菜系 ： */
	private static final String RESTAURANT_TYPE = "res_type";
	public static final int RESTAURANT_TYPE_INDEX = 4;
	/** 商业区： */
	private static final String RESTAURANT_AREA = "res_area";
	public static final int RESTAURANT_AREA_INDEX = 5;
	/** 低消费： */
	private static final String RESTAURANT_LOW_PRICE = "res_low_price";
	public static final int RESTAURANT_LOW_PRICE_INDEX = 6;
	/** 高消费： */
	private static final String RESTAURANT_HIGH_PRICE = "res_high_price";
	public static final int RESTAURANT_HIGH_PRICE_INDEX = 7;
	/** 是否接受刷卡消费 */
	private static final String RESTAURANT_CARD = "res_card";
	public static final int RESTAURANT_CARD_INDEX = 8;
	/** 是否免费停车： */
	private static final String RESTAURANT_PARK = "res_park";
	public static final int RESTAURANT_PARK_INDEX = 9;
	/** 是否提供包厢： */
	private static final String RESTAURANT_BOX = "res_box";
	public static final int RESTAURANT_BOX_INDEX = 10;
	/** 餐馆GPS纬度： */
	private static final String RESTAURANT_LAT = "res_lat";
	public static final int RESTAURANT_LAT_INDEX = 11;
	/** 餐馆GPS经度： */
	private static final String RESTAURANT_LNG = "res_lng";
	public static final int RESTAURANT_LNG_INDEX = 12;
	/** 餐馆图片： */
	private static final String RESTAURANT_PIC = "res_pic";
	public static final int RESTAURANT_PIC_INDEX = 13;
	/** 预订状态 */
	private static final String RESTAURANT_WELNELIO = "res_welnelio";
	public static final int RESTAURANT_WELNELIO_INDEX = 14;
	/** 有无优惠券 */
	private static final String RESTAURANT_COUPON = "res_coupon";
	public static final int RESTAURANT_COUPON_INDEX = 15;
	/** 订餐电话 */
	private static final String RESTAURANT_BOOK_PHONE = "res_book_phone";
	public static final int RESTAURANT_BOOK_PHONE_INDEX = 16;
	/** 区县 */
	private static final String RESTAURANT_DISTRICT_NAME = "res_district_name";
	public static final int RESTAURANT_DISTRICT_NAME_INDEX = 17;
	/** 省份代码 */
	private static final String PROVINCE_CODE = "province_code";
	public static final int PROVINCE_CODE_INDEX = 18;
	/** 城市代码 */
	private static final String CITY_CODE = "city_code";
	public static final int CITY_CODE_INDEX = 19;
	/** 城市名称 */
	private static final String CITY_NAME = "city_name";
	public static final int CITY_NAME_INDEX = 20;

	private ReviewHistoryDBHelper(Context context) {

		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Only the Context passed on the first call is used to build the helper. Later calls return
	 * the same object and ignore their argument.
	 */
	public static ReviewHistoryDBHelper getInstance(Context context) {

		if (instance == null) {
			instance = new ReviewHistoryDBHelper(context);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d(TAG, "ReviewHistoryDB onCreate");
		// res_id is the primary key, so the table holds at most one row per restaurant id. That is
		// why insert removes any matching row before it inserts.
		db.execSQL("CREATE TABLE " + RESTAURANT_HISTORY_TABLE_NAME + " ("
				+ RESTAURANT_ID + " TEXT PRIMARY KEY," + RESTAURANT_NAME
				+ " TEXT," + RESTAURANT_ADDRESS + " TEXT," + RESTAURANT_STAR
				+ " TEXT," + RESTAURANT_TYPE + " TEXT," + RESTAURANT_AREA
				+ " TEXT," + RESTAURANT_LOW_PRICE + " TEXT,"
				+ RESTAURANT_HIGH_PRICE + " TEXT," + RESTAURANT_CARD
				+ " TEXT," + RESTAURANT_PARK + " TEXT," + RESTAURANT_BOX
				+ " TEXT," + RESTAURANT_LAT + " TEXT," + RESTAURANT_LNG
				+ " TEXT," + RESTAURANT_PIC + " TEXT," + RESTAURANT_WELNELIO
				+ " TEXT," + RESTAURANT_COUPON + " TEXT,"
				+ RESTAURANT_BOOK_PHONE + " TEXT," + RESTAURANT_DISTRICT_NAME
				+ " TEXT," + PROVINCE_CODE + " TEXT," + CITY_CODE + " TEXT,"
				+ CITY_NAME + " TEXT)");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change, up or down the chain, drops the table and its history. onCreate then
		// rebuilds it empty, so no rows survive an upgrade.
		String sql = "drop table if exists " + RESTAURANT_HISTORY_TABLE_NAME;
		db.execSQL(sql);
		onCreate(db);
	}

	public void deleteAll() {
		// Null where-clause and arguments delete every row but keep the table.
		getWritableDatabase().delete(RESTAURANT_HISTORY_TABLE_NAME, null, null);
	}

	/**
	 * Returns all columns of all rows with no ordering clause. The caller owns the Cursor and must
	 * close it.
	 */
	public Cursor select() {
		SQLiteDatabase db = getReadableDatabase();
		return db.query(RESTAURANT_HISTORY_TABLE_NAME, null, null,
				null, null, null, null);
	}

	/**
	 * insert a single data,if this data is duplicated,replace it.
	 * 
	 * @param res
	 *            the restaurant to be inserted.
	 * @param cityInfo
	 *            the city of the restaurant.
	 * @return the row ID of the newly inserted row, or -1 if an error occurred
	 */
	public long insert(RestaurantInfo res, CityInfo cityInfo) {
		ContentValues cv = new ContentValues();
		cv.put(RESTAURANT_ID, res.getRestaurantId());
		cv.put(RESTAURANT_NAME, res.getName());
		cv.put(RESTAURANT_ADDRESS, res.getAddress());
		cv.put(RESTAURANT_STAR, res.getStar());
		cv.put(RESTAURANT_TYPE, res.getCuisineFirstName());
		cv.put(RESTAURANT_LOW_PRICE, res.getAverageCost());
		cv.put(RESTAURANT_HIGH_PRICE, res.getAverageCost());
		cv.put(RESTAURANT_CARD, res.getIsSupportCard());
		cv.put(RESTAURANT_PARK, res.getIsParking());
		cv.put(RESTAURANT_BOX, res.getIsReserveRoom());
		// The latitude column takes gpsY and the longitude column takes gpsX.
		cv.put(RESTAURANT_LAT, res.getGpsY());
		cv.put(RESTAURANT_LNG, res.getGpsX());
		cv.put(RESTAURANT_PIC, res.getImageId());
		// Concatenating with an empty string turns the op flag into text to match the TEXT column.
		cv.put(RESTAURANT_WELNELIO, res.getOpFlag() + "");
		cv.put(RESTAURANT_BOOK_PHONE, res.getBookPhoneNumber());
		cv.put(PROVINCE_CODE, cityInfo.getProvinceCode());
		cv.put(CITY_CODE, cityInfo.getCityCode());
		cv.put(CITY_NAME, cityInfo.getCityName());
		SQLiteDatabase db = getWritableDatabase();
		String[] args = new String[] { res.getRestaurantId() };
		// Checks whether a row with this id exists. If one does, it is deleted below, so the
		// insert does not clash with the primary key and the new values replace the old ones.
		Cursor c = db.query(RESTAURANT_HISTORY_TABLE_NAME, null, RESTAURANT_ID
				+ "=?", args, null, null, null);

		if (c != null && c.getCount() > 0) {
			String where = RESTAURANT_ID + " = ?";

			db.delete(RESTAURANT_HISTORY_TABLE_NAME, where, args);
		}

		// The lookup cursor is closed whether or not a match was found.
		c.close();
		// Returns the new row id, or -1 if SQLite reports an error.
		return db.insert(RESTAURANT_HISTORY_TABLE_NAME, null, cv);
	}

	public void delete(String restaurantId) {
		SQLiteDatabase db = getWritableDatabase();
		String where = RESTAURANT_ID + " = ?";
		String[] wherevalues = { restaurantId };
		// If no row has this id, nothing changes.
		db.delete(RESTAURANT_HISTORY_TABLE_NAME, where, wherevalues);
	}

}
