/*
 * Static helpers for the restaurant screens: they turn ratings and cuisine ids into drawable
 * resources, convert between distance and price filter indexes and their values, and read
 * districts, cuisines, business areas and city rows from the local database helpers into lists and
 * label arrays. The array builders put a fixed label at position 0, so the matching index lookups
 * return list position plus one, and 0 when nothing matches. City lookups chain: a city row's
 * parent region code leads to the province row's id. It also opens the city-mismatch notice,
 * schedules the check broadcast and caches two shared request clients.
 */
package com.welnelio.restaurant.comm;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.welnelio.restaurant.NotCurrentCityNoticeActivity;
import com.welnelio.restaurant.database.BusinessAreaDBHelper;
import com.welnelio.restaurant.database.CityDBHelper;
import com.welnelio.restaurant.database.CuisineDBHelper;
import com.welnelio.restaurant.entity.BusinessAreaInfo;
import com.welnelio.restaurant.entity.CityInfo;
import com.welnelio.restaurant.entity.CuisineInfo;
import com.welnelio.restaurant.entity.DistrictInfo;
import com.welnelio.restaurant.entity.LocationInfo;
import com.welnelio.restaurant.http.SendRequest;
import com.welnelio.restaurant.view.R;
import com.welnelio.shareModule.comm.Log;
import com.welnelio.shareModule.utils.StringUtil;
import com.welnelio.zcx.utils.OutputType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class CommTools extends com.welnelio.shareModule.comm.CommTools {
	/**
	 * Created lazily by getSendRequestJson and shared by every caller in the process; the file
	 * variant below is handled the same way by getSendRequestFile.
	 */
	private static SendRequest sSendRequestJson;
	private static SendRequest sSendRequestFile;

	/**
	 * Maps a rating to one of eleven drawables in half-star steps; each branch covers a range
	 * closed at its upper end, so 2.5 gives star2half while 2.51 gives star3. Zero or negative
	 * gives the empty star, anything above 4.5 gives the full five, and NaN fails every test and
	 * keeps the empty star.
	 */
	public static int getStar(double starLevel) {
		int starRes = R.drawable.star;
		if (starLevel <= 0.0) {
			starRes = R.drawable.star;
		} else if (starLevel > 0.0D && starLevel <= 0.5) {
			starRes = R.drawable.starhalf;
		} else if (starLevel > 0.5D && starLevel <= 1.0) {
			starRes = R.drawable.star1;
		} else if (starLevel > 1.0D && starLevel <= 1.5) {
			starRes = R.drawable.star1half;
		} else if (starLevel > 1.5D && starLevel <= 2.0) {
			starRes = R.drawable.star2;
		} else if (starLevel > 2.0D && starLevel <= 2.5) {
			starRes = R.drawable.star2half;
		} else if (starLevel > 2.5D && starLevel <= 3.0) {
			starRes = R.drawable.star3;
		} else if (starLevel > 3.0D && starLevel <= 3.5) {
			starRes = R.drawable.star3half;
		} else if (starLevel > 3.5D && starLevel <= 4.0) {
			starRes = R.drawable.star4;
		} else if (starLevel > 4.0D && starLevel <= 4.5) {
			starRes = R.drawable.star4half;
		} else if (starLevel > 4.5D) {
			starRes = R.drawable.star5;
		}

		return starRes;
	}

	/**
	 * Uses the same id groups as getCuisineIcon but returns the plain card drawables instead of
	 * the _selecter ones, so an id added to one switch needs adding to the other. A null or empty
	 * id returns 0, meaning no resource; a non-numeric id makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	public static int getFoodCardCuisineIcon(String cuisineId) {
		int cuisineRes = 0;

		if (!StringUtil.isEmpty(cuisineId)) {
			int cId = Integer.parseInt(cuisineId);
			switch (cId) {
			case 10:
			case 1018:
				cuisineRes = R.drawable.hotpot;
				break;
			case 2:// 川味菜
				cuisineRes = R.drawable.sichuan;
				break;
			case 11:
			case 1048:// 韩国烧烤菜
				cuisineRes = R.drawable.shaokao;
				break;
			case 18:// 音乐主题
				cuisineRes = R.drawable.entainment;
				break;
			case 22:// 西餐
				cuisineRes = R.drawable.westfood;
				break;
			case 45:
			case 1014:
			case 1034:
			case 28:// 广东菜
				cuisineRes = R.drawable.xianfood;
				break;
			case 1031:// 简餐
				cuisineRes = R.drawable.simple;
				break;
			case 1029:// 大众餐饮
				cuisineRes = R.drawable.sichi;
				break;
			case 47:// 面包店
				cuisineRes = R.drawable.bread;
				break;
			case 9: // 海鲜
				cuisineRes = R.drawable.seafood;
				break;

			case 39:// 港式茶点
				cuisineRes = R.drawable.baotang;
				break;
			case 1024:// 日本料理
			case 1052:
			case 1049:
			case 1023:
			case 1022:// 韩国料理
				cuisineRes = R.drawable.sichi;
				break;
			case 21://拍档餐馆
				cuisineRes = R.drawable.paidang;
				break;
			case 14: // 自助餐
				cuisineRes = R.drawable.zizhu;
				break;
			case 15: // 素食
				cuisineRes = R.drawable.vegetable;
				break;
			case 13: // 清真
				cuisineRes = R.drawable.qingzhen;
				break;
			case 1051:// 咖啡厅
				cuisineRes = R.drawable.coffee;
				break;
			case 17:
				cuisineRes = R.drawable.tujiacai;
				break;
			// Any id not listed above, including negative pseudo ids such as -1, falls back to
			// this drawable.
			default:
				cuisineRes = R.drawable.shanghaifood;
				break;
			}
		}

		return cuisineRes;
	}

	/**
	 * Returns the _selecter drawable for a cuisine id with the same cases as
	 * getFoodCardCuisineIcon; null or empty input gives 0, and text that is not an integer throws
	 * NumberFormatException from parseInt.
	 */
	public static int getCuisineIcon(String cuisineId) {
		int cuisineRes = 0;

		if (!StringUtil.isEmpty(cuisineId)) {
			int cId = Integer.parseInt(cuisineId);
			switch (cId) {
			case 10:
			case 1018:
				cuisineRes = R.drawable.hotpot_selecter;
				break;
			case 2:// 川味菜
				cuisineRes = R.drawable.sichuan_selecter;
				break;
			case 11:
			case 1048:// 韩国烧烤菜
				cuisineRes = R.drawable.shaokao_selecter;
				break;
			case 18:// 音乐主题
				cuisineRes = R.drawable.entainment_selecter;
				break;
			case 22:// 西餐
				cuisineRes = R.drawable.westfood_selecter;
				break;
			case 45:
			case 1014:
			case 1034:
			case 28:// 广东菜
				cuisineRes = R.drawable.xianfood_selecter;
				break;
			case 1031:// 简餐
				cuisineRes = R.drawable.simple_selecter;
				break;
			case 1029:// 大众餐饮
				cuisineRes = R.drawable.sichi_selecter;
				break;
			case 47:// 面包店
				cuisineRes = R.drawable.bread_selecter;
				break;
			case 9: // 海鲜
				cuisineRes = R.drawable.seafood_selecter;
				break;

			case 39:// 港式茶点
				cuisineRes = R.drawable.baotang_selecter;
				break;
			case 1024:// 日本料理
			case 1052:
			case 1049:
			case 1023:
			case 1022:// 韩国料理
				cuisineRes = R.drawable.sichi_selecter;
				break;
			case 21://拍档餐馆
				cuisineRes = R.drawable.paidang_selecter;
				break;
			case 14: // 自助餐
				cuisineRes = R.drawable.zizhu_selecter;
				break;
			case 15: // 素食
				cuisineRes = R.drawable.vegetable_selecter;
				break;
			case 13: // 清真
				cuisineRes = R.drawable.qingzhen_selecter;
				break;
			case 1051:// 咖啡厅
				cuisineRes = R.drawable.coffee_selecter;
				break;
			case 17:
				cuisineRes = R.drawable.tujiacai_selecter;
				break;
			// Unknown ids, for example 999, land here.
			default:
				cuisineRes = R.drawable.shanghaifood_selecter;
				break;
			}
		}

		return cuisineRes;
	}

	/**
	 * The inverse of getDistanceValue for "500", "1000", "1500" and "2000"; null or any other text
	 * gives 3 ("2000").
	 */
	public static int getDistanceIndex(String distance) {
		int result = 3;
		if (distance != null) {
			if (distance.equals("2000")) {
				result = 3;
			} else if (distance.equals("1500")) {
				result = 2;
			} else if (distance.equals("1000")) {
				result = 1;
			} else if (distance.equals("500")) {
				result = 0;
			}
		}
		return result;
	}

	/**
	 * Applies the same mapping as getDistanceIndex(String) to the "distance" string stored in the
	 * preferences returned by getPreference; a missing key reads as null and therefore gives index
	 * 3.
	 */
	public static int getDistanceIndex(Activity context) {
		int result = 3;
		String distance = getPreference(context).getString("distance", null);
		if (distance != null) {
			if (distance.equals("2000")) {
				result = 3;
			} else if (distance.equals("1500")) {
				result = 2;
			} else if (distance.equals("1000")) {
				result = 1;
			} else if (distance.equals("500")) {
				result = 0;
			}
		}
		return result;
	}

	/**
	 * Unknown indexes keep the "1000" default, which differs from getDistanceIndex's fallback of
	 * 3: index 9 gives "1000", and feeding that back gives index 1, not 9.
	 */
	public static String getDistanceValue(int distanceIndex) {
		String distance = "1000";
		switch (distanceIndex) {
		case 0:
			distance = "500";
			break;
		case 1:
			distance = "1000";
			break;
		case 2:
			distance = "1500";
			break;
		case 3:
			distance = "2000";
			break;
		default:
			break;
		}
		return distance;
	}

	/**
	 * Together with getHighPriceValue this splits price into bands: index 1 gives 0 to 50, 2 gives
	 * 50 to 150, 3 gives 150 to 300, and 4 gives a low of 300 with a high of 0. Index 0 and any
	 * other value give 0 for both bounds.
	 */
	public static int getLowPriceValue(int priceIndex) {
		int lowPrice = 0;
		switch (priceIndex) {
		case 2:
			lowPrice = 50;
			break;
		case 3:
			lowPrice = 150;
			break;
		case 4:
			lowPrice = 300;
			break;
		default:
			break;
		}
		return lowPrice;
	}

	public static int getHighPriceValue(int priceIndex) {
		int highPrice = 0;
		switch (priceIndex) {
		case 1:
			highPrice = 50;
			break;
		case 2:
			highPrice = 150;
			break;
		case 3:
			highPrice = 300;
			break;
		default:
			break;
		}
		return highPrice;
	}

	/**
	 * Reads the districts of the current city, whose code comes from CTApplication, in cursor
	 * order and copies id, name and region code into each DistrictInfo. Returns null rather than
	 * an empty list when the query yields no rows; the cursor and the helper are closed before
	 * returning.
	 */
	public static List<DistrictInfo> getDistrictList(Context context) {
		List<DistrictInfo> districtList = null;

		CityDBHelper cityDB = CityDBHelper.getInstance(context);
		String cityCode = ((CTApplication) context.getApplicationContext())
				.getCurrentCityCode();

		Cursor cursor = cityDB.selectCityDistrict(cityCode);

		if (cursor != null && cursor.getCount() > 0) {
			districtList = new ArrayList<DistrictInfo>();

			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
					.moveToNext()) {
				DistrictInfo dis = new DistrictInfo();
				dis.setDistrictId(cursor.getString(CityDBHelper.ID_INDEX));
				dis.setDistrictName(cursor.getString(CityDBHelper.NAME_INDEX));
				dis.setDistrictCode(cursor.getString(CityDBHelper.REGION_CODE_INDEX));

				districtList.add(dis);
			}
		}
		cursor.close();
		cityDB.close();
		return districtList;
	}

	/**
	 * Builds a label array in which slot 0 holds a fixed leading label and district i sits at slot
	 * i + 1. Returns null when there are no districts; each call queries the database again.
	 */
	public static String[] getDistrictArray(Context context) {
		String[] districtArray = null;
		List<DistrictInfo> districtList = getDistrictList(context);
		if (districtList != null && districtList.size() > 0) {
			districtArray = new String[districtList.size() + 1];
			districtArray[0] = "\u5168\u90e8\u533a\u57df";
			for (int i = 0; i < districtList.size(); i++) {
				String districtName = districtList.get(i).getDistrictName();

				districtArray[i + 1] = districtName;
			}
			return districtArray;
		} else {
			return districtArray;
		}
	}

	/**
	 * Returns the slot that getDistrictArray uses for this id: a match at list position 2 gives 3,
	 * while no match or no districts gives 0, the leading label's slot. The first matching id
	 * wins.
	 */
	public static int getDistrictIndex(Context context, String districtId) {
		int districtIndex = 0;
		List<DistrictInfo> districtList = getDistrictList(context);
		if (districtList != null) {
			for (int i = 0; i < districtList.size(); i++) {
				if (districtList.get(i).getDistrictId().equals(districtId)) {
					districtIndex = i + 1;
					break;
				}
			}
			return districtIndex;
		} else {
			return districtIndex;
		}
	}

	/**
	 * Reads every cuisine row from the cuisine helper into CuisineInfo objects in cursor order;
	 * null is returned when there are no rows, and cursor and helper are closed afterwards.
	 */
	public static List<CuisineInfo> getCuisineList(Context context) {
		List<CuisineInfo> cuisineList = null;

		CuisineDBHelper cuisineDB = CuisineDBHelper.getInstance(context);

		Cursor cursor = cuisineDB.select();
		if (cursor != null && cursor.getCount() > 0) {
			cuisineList = new ArrayList<CuisineInfo>();
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				CuisineInfo cuis = new CuisineInfo();
				cuis.setCuisineFirstId(cursor.getString(CuisineDBHelper.CUISINE_ID_INDEX));
				cuis.setCuisineFirstName(cursor.getString(CuisineDBHelper.CUISINE_NAME_INDEX));
				cuis.setCuisineType(cursor.getString(CuisineDBHelper.CUISINE_TYPE_INDEX));
				cuis.setSort(cursor.getString(CuisineDBHelper.SORT_INDEX));
				cuis.setProvinceId(cursor.getString(CuisineDBHelper.PROVINCE_ID_INDEX));
				cuisineList.add(cuis);
				cursor.moveToNext();
			}
		}
		cursor.close();
		cuisineDB.close();
		return cuisineList;
	}

	/**
	 * Slot 0 holds a fixed leading label and cuisine i from getCuisineList sits at slot i + 1;
	 * null comes back when no cuisines exist.
	 */
	public static String[] getCuisineArray(Context context) {
		String[] cuisineArray = null;
		List<CuisineInfo> cuisineList = getCuisineList(context);
		if (cuisineList != null && cuisineList.size() > 0) {
			cuisineArray = new String[cuisineList.size() + 1];
			cuisineArray[0] = "\u5168\u90e8\u83dc\u7cfb";
			for (int i = 0; i < cuisineList.size(); i++) {
				String cuisineName = cuisineList.get(i).getCuisineFirstName();

				cuisineArray[i + 1] = cuisineName;
			}
			return cuisineArray;
		} else {
			return cuisineArray;
		}
	}

	/**
	 * Matches getCuisineArray positions: the first cuisine whose id equals cuisineId at list
	 * position i gives i + 1, otherwise 0.
	 */
	public static int getCuisineIndex(Context context, String cuisineId) {
		int cuisineIndex = 0;
		List<CuisineInfo> cuisineList = getCuisineList(context);
		if (cuisineList != null) {
			for (int i = 0; i < cuisineList.size(); i++) {
				if (cuisineList.get(i).getCuisineFirstId().equals(cuisineId)) {
					cuisineIndex = i + 1;
					break;
				}
			}
			return cuisineIndex;
		} else {
			return cuisineIndex;
		}
	}

	/**
	 * Scans every cuisine by name without stopping, so if two rows share a name the last one's id
	 * is returned; no match or no rows gives the empty string.
	 */
	public static String getCuisineId(Context context, String cuisineName) {
		String cuisineId = "";
		List<CuisineInfo> cuisineList = getCuisineList(context);
		if (cuisineList != null && cuisineList.size() > 0) {
			for (int i = 0; i < cuisineList.size(); i++) {
				CuisineInfo cuisine = cuisineList.get(i);
				if (cuisine != null && cuisineName.equals(cuisine.getCuisineFirstName())) {
					cuisineId = cuisine.getCuisineFirstId();
				}
			}
			return cuisineId;
		} else {
			return cuisineId;
		}
	}

	/**
	 * Passing two nulls selects every business area.
	 */
	public static List<BusinessAreaInfo> getBusinessAreaList(Context context) {
		return getBusinessAreaList(context, null, null);
	}

	/**
	 * Picks the query by which filters are given: both null reads all rows, a null district
	 * filters by first letter only, and any district id uses both arguments even when firstLetter
	 * is null. Rows are read by position, column 0 as id and column 1 as name; null is returned
	 * when there are no rows.
	 */
	public static List<BusinessAreaInfo> getBusinessAreaList(Context context,
			String firstLetter, String districtId) {
		List<BusinessAreaInfo> businessAreaList = null;

		BusinessAreaDBHelper businessDB = BusinessAreaDBHelper
				.getInstance(context);
		Cursor cursor;
		if (firstLetter == null && districtId == null) {
			cursor = businessDB.select();
		} else if (districtId == null) {
			cursor = businessDB.select(firstLetter);
		} else {
			cursor = businessDB.select(firstLetter, districtId);
		}
		if (cursor != null && cursor.getCount() > 0) {
			businessAreaList = new ArrayList<BusinessAreaInfo>();
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				BusinessAreaInfo busi = new BusinessAreaInfo();
				busi.setId(cursor.getString(0));
				busi.setName(cursor.getString(1));
				businessAreaList.add(busi);
				cursor.moveToNext();
			}
		}
		cursor.close();
		businessDB.close();
		return businessAreaList;
	}

	/**
	 * Built from the unfiltered business area list; slot 0 is a fixed leading label and area i
	 * sits at slot i + 1, or null comes back when there are none.
	 */
	public static String[] getBusinessAreaArray(Context context) {
		String[] busiArray = null;
		List<BusinessAreaInfo> busiList = getBusinessAreaList(context);
		if (busiList != null && busiList.size() > 0) {
			busiArray = new String[busiList.size() + 1];
			busiArray[0] = "\u5168\u90e8\u5546\u5708";
			for (int i = 0; i < busiList.size(); i++) {
				String busiName = busiList.get(i).getName();

				busiArray[i + 1] = busiName;
			}
			return busiArray;
		} else {
			return busiArray;
		}
	}

	/**
	 * Searches the unfiltered list so the result lines up with getBusinessAreaArray slots: a match
	 * at position i gives i + 1, no match gives 0.
	 */
	public static int getBusinessAreaIndex(Context context,
			String businessAreaId) {
		int busiAreaIndex = 0;
		List<BusinessAreaInfo> busiAreaList = getBusinessAreaList(context);
		if (busiAreaList != null) {
			for (int i = 0; i < busiAreaList.size(); i++) {
				if (busiAreaList.get(i).getId().equals(businessAreaId)) {
					busiAreaIndex = i + 1;
					break;
				}
			}
			return busiAreaIndex;
		} else {
			return busiAreaIndex;
		}
	}

	/**
	 * Matches on only the first two characters of the name, so a name of two characters or fewer
	 * returns the empty string without a query. For example "Abcde" searches TYPE 2 rows with NAME
	 * LIKE "Ab%", and the REGION_CODE of the first row, column 1 of the projection, is returned.
	 */
	public static String getCityCode(Context context, String cityName) {
		String cityCode = "";
		CityDBHelper allCityDB = CityDBHelper.getInstance(context);

		if (cityName != null && !cityName.equals("") && cityName.length() > 2) {
			String[] columns = { "ID", "REGION_CODE", "NAME" };
			String selection = "TYPE=? AND NAME LIKE ?";
			String[] selectionArgs = { "2",
					(new StringBuilder()).append((cityName).substring(0, 2))
							.append("%").toString() };
			Cursor cursor = allCityDB.select(columns, selection, selectionArgs);
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					cityCode = cursor.getString(1);
					cursor.close();
				}
			}
		}
		return cityCode;
	}

	/**
	 * Finds the TYPE 2 row with this REGION_CODE and returns its PARENT_REGION, column 3 of the
	 * projection, which getProvinceId turns into an id. Null or empty input, or no matching row,
	 * gives the empty string.
	 */
	public static String getProvinceCode(Context context, String cityCode) {
		String provinceCode = "";
		CityDBHelper allCityDB = CityDBHelper.getInstance(context);

		if (cityCode != null && !cityCode.equals("")) {
			String[] columns = { "ID", "REGION_CODE", "NAME", "PARENT_REGION" };
			String selection = "TYPE=? AND REGION_CODE=?";
			String[] selectionArgs = { "2", cityCode };
			Cursor cursor = allCityDB.select(columns, selection, selectionArgs);
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					provinceCode = cursor.getString(3);
					cursor.close();
				}
			}
		}
		return provinceCode;
	}

	/**
	 * Looks among TYPE 1 rows for the region code that a TYPE 2 row holds in PARENT_REGION and
	 * returns that row's ID, or the empty string when nothing matches.
	 */
	public static String getProvinceId(Context context, String provinceCode) {
		String provinceId = "";
		CityDBHelper allCityDB = CityDBHelper.getInstance(context);

		if (provinceCode != null && !provinceCode.equals("")) {
			String[] columns = { "ID" };
			String selection = "TYPE=? AND REGION_CODE=?";
			String[] selectionArgs = { "1", provinceCode };
			Cursor cursor = allCityDB.select(columns, selection, selectionArgs);
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					provinceId = cursor.getString(0);
					cursor.close();
				}
			}
		}
		return provinceId;
	}

	/**
	 * Trims the code before querying, fills a CityInfo from the first row and resolves the
	 * province id with a second query through getProvinceId. Returns null for a null, empty or
	 * unknown code.
	 */
	public static CityInfo getCityInfo(Context context, String cityCode) {
		CityInfo cityInfo = null;
		CityDBHelper allCityDB = CityDBHelper.getInstance(context);

		if (cityCode != null && !cityCode.equals("")) {
			Cursor cursor = allCityDB.selectCity(cityCode.trim());
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					String provinceCode = cursor.getString(CityDBHelper.PARENT_REGION_INDEX);
					String provinceId = getProvinceId(context, provinceCode);
					cityInfo = new CityInfo();
					cityInfo.setCityCode(cursor.getString(CityDBHelper.REGION_CODE_INDEX));
					cityInfo.setCityId(cursor.getString(CityDBHelper.ID_INDEX));
					cityInfo.setCityName(cursor.getString(CityDBHelper.NAME_INDEX));
					cityInfo.setFirstPy(cursor.getString(CityDBHelper.FIRST_PY_INDEX));
					cityInfo.setProvinceCode(provinceCode);
					cityInfo.setProvinceId(provinceId);
					cityInfo.setGpsX(cursor.getString(CityDBHelper.GPS_X_INDEX));
					cityInfo.setGpsY(cursor.getString(CityDBHelper.GPS_Y_INDEX));
					cursor.close();
				}
			}
		}
		return cityInfo;
	}

	/**
	 * Pairs the two resource arrays by position, so order_status_id[i] names
	 * order_status_items[i]; the arrays must keep the same length and order. An unknown id returns
	 * null, and a repeated id keeps the last name.
	 */
	public static String getOrderStatusName(Context context, String statusId) {
		String[] statusNameArray = context.getResources().getStringArray(
				R.array.order_status_items);
		String[] statusIdArray = context.getResources().getStringArray(
				R.array.order_status_id);

		HashMap<String, String> orderStatus = new HashMap<String, String>();
		for (int i = 0; i < statusIdArray.length; i++) {
			orderStatus.put(statusIdArray[i], statusNameArray[i]);
		}
		return orderStatus.get(statusId);
	}

	/**
	 * Reverse of getOrderStatusName, keyed by display name; the loop runs over the names array,
	 * and an unknown name returns null.
	 */
	public static String getOrderStatusId(Context context, String statusName) {
		String[] statusNameArray = context.getResources().getStringArray(
				R.array.order_status_items);
		String[] statusIdArray = context.getResources().getStringArray(
				R.array.order_status_id);

		HashMap<String, String> orderStatus = new HashMap<String, String>();
		for (int i = 0; i < statusNameArray.length; i++) {
			orderStatus.put(statusNameArray[i], statusIdArray[i]);
		}
		return orderStatus.get(statusName);
	}

	/**
	 * Returns true and opens NotCurrentCityNoticeActivity when the located city code is non-empty
	 * and differs from CTApplication's current code, passing source and the location as extras, so
	 * LocationInfo must be Serializable or Parcelable. A null locInfo, a null or empty code, or
	 * the same city returns false and opens nothing.
	 */
	public static boolean autoChangeCity(Context context, LocationInfo locInfo,
			String source) {
		String currentCityCode = ((CTApplication) context
				.getApplicationContext()).getCurrentCityCode();
		String locationCityCode = "";
		if (locInfo != null) {
			locationCityCode = locInfo.getCityCode();
		}
		if (locationCityCode != null && !locationCityCode.equals("")
				&& !locationCityCode.equals(currentCityCode)) {
			Intent intent = new Intent(context,
					NotCurrentCityNoticeActivity.class);
			intent.putExtra("Source", source);
			intent.putExtra("LocationInfo", locInfo);
			context.startActivity(intent);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 设置定时广播，每半小时发送一次检查广播
	 */
	public static void setBroadcastAlarm(Context context) {

		// 半小时
		long interval = 30 * 60 * 1000;

		// The first broadcast fires at the current time, then every interval milliseconds, 30 * 60
		// * 1000 = 1,800,000; RTC_WAKEUP wakes the device for each one.
		Calendar c = Calendar.getInstance();

		Intent intent = new Intent();

		intent.setAction("com.welnelio.restaurant.broadcast.check");

		// Request code 0 with the same action yields an equal PendingIntent on every call, so
		// calling this again replaces the earlier alarm instead of adding a second one.
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		am.setRepeating(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), interval,
				pi);
	}

	public static boolean isPushSettingOn(Context context) {

		SharedPreferences pushSettingPref = context.getSharedPreferences(
				"push_setting", Context.MODE_PRIVATE);
		// Push counts as on until a false value is stored under this key.
		return pushSettingPref.getBoolean("push_setting_on",
				true);
	}

	/**
	 * Creates the JSON client once from the base URL, key and secret string resources, then
	 * returns the cached instance whatever context is passed; logging follows Log.isDebug() at
	 * creation time only.
	 */
	public static SendRequest getSendRequestJson(Context context) {
		if (sSendRequestJson == null) {
			sSendRequestJson = new SendRequest(context, context.getString(R.string.base_url),
					OutputType.JSON, context.getString(R.string.app_key), context.getString(R.string.app_secret), 0);
			sSendRequestJson.setLogable(Log.isDebug());
		}
		return sSendRequestJson;
	}
	
	/**
	 * Same lazy single-instance pattern as getSendRequestJson, but with OutputType.FILE.
	 */
	public static SendRequest getSendRequestFile(Context context) {
		if (sSendRequestFile == null) {
			sSendRequestFile = new SendRequest(context, context.getString(R.string.base_url),
					OutputType.FILE, context.getString(R.string.app_key), context.getString(R.string.app_secret), 0);
			sSendRequestFile.setLogable(Log.isDebug());
		}
		return sSendRequestFile;
	}
}
