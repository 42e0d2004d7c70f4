/*
 * Static helpers for the restaurant screens, built on the shared module's CommTools. They map
 * ratings, prices, distances and status codes to drawables, numbers and labels. They shrink images
 * by decoding the bounds first and then a subsampled bitmap. They read districts, cuisines and
 * cities from local database helpers through cursors. The district and cuisine readers feed the
 * string-array builders and getCuisineId, and getCityInfo calls getProvinceId to fill in the
 * province. autoChangeCity compares the application's current city with the result of getCityCode
 * to decide whether to open the city-change notice screen.
 */
package com.welnelio.restaurant.view.comm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.welnelio.restaurant.NotCurrentCityNoticeActivity;
import com.welnelio.restaurant.comm.CTApplication;
import com.welnelio.restaurant.entity.CityInfo;
import com.welnelio.restaurant.entity.CuisineInfo;
import com.welnelio.restaurant.entity.DistrictInfo;
import com.welnelio.restaurant.entity.LocationInfo;
import com.welnelio.restaurant.view.R;
import com.welnelio.restaurant.view.database.AllCityDBHelper;
import com.welnelio.restaurant.view.database.CuisineDBHelper;
import com.welnelio.restaurant.view.database.DistrictDBHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 常用工具类
 */
public class CommTools extends com.welnelio.shareModule.comm.CommTools {

	/**
	 * 获取餐馆星级图片
	 * 
	 * @param avgstar
	 *            星级
	 * @return 图片资源值
	 */
	public static int getStar(double avgstar) {
		int star = 0;
		// The cast truncates toward zero, so 3.7 gives 3 and ico_3star, while 0.9 gives 0 and
		// falls to ico_nostar.
		if (avgstar != 0) {
			star = (int) avgstar;
		}
		int ico_star;
		switch (star) {
		case 1:
			ico_star = R.drawable.ico_1star;
			break;
		case 2:
			ico_star = R.drawable.ico_2star;
			break;
		case 3:
			ico_star = R.drawable.ico_3star;
			break;
		case 4:
			ico_star = R.drawable.ico_4star;
			break;
		case 5:
			ico_star = R.drawable.ico_5star;
			break;
		// Zero, negative or above-5 ratings show the no-star image.
		default:
			ico_star = R.drawable.ico_nostar;
			break;
		}
		return ico_star;
	}

	/**
	 * 取平均价格
	 * 
	 * @param lowPrice
	 * @param highPrice
	 * @return
	 */
	public static int getAveragePrice(String lowPrice, String highPrice) {

		int avgPrice = 0;
		int lPrice = 0, hPrice = 0;
		// Null or empty strings count as 0; a non-numeric string makes Integer.valueOf throw
		// NumberFormatException.
		if (lowPrice != null && !lowPrice.equals("")) {
			lPrice = Integer.valueOf(lowPrice);
		}
		if (highPrice != null && !highPrice.equals("")) {
			hPrice = Integer.valueOf(highPrice);
		}
		// Zero on a side means no price there: "80" and "120" give 100, "80" and "125" give 102 by
		// integer division, "80" and "" give 80, and both missing give 0.
		if (lPrice != 0 && hPrice != 0) {
			avgPrice = (lPrice + hPrice) / 2;
		} else if (lPrice != 0)
			avgPrice = lPrice;
		else if (hPrice != 0) {
			avgPrice = hPrice;
		}
		return avgPrice;
	}

	/**
	 * 读取距离选项信息
	 * 
	 * @param context
	 */
	public static int getDistanceIndex(Activity context) {
		// Index 1 stands for "1000" and is used when nothing is stored, when "1000" is stored, or
		// for any other string; this mapping is the inverse of getDistanceValue.
		int value = 1;
		SharedPreferences pref = getPreference(context);
		String valueString = pref.getString("distance", null);
		if (valueString != null) {
			if (valueString.equals("2000")) {
				value = 3;
			} else if (valueString.equals("1500")) {
				value = 2;
			} else if (valueString.equals("500")) {
				value = 0;
			}
		}
		return value;
	}

	/**
	 * 取得订座状态
	 * 
	 * @param status
	 * @return
	 */
	public static int getBookStatus(int status) {
		// Maps 0 to -1, 1 to 1 and 2 to 0; any other status keeps the initial -1.
		int bookStatus = -1;
		switch (status) {
		case 0:
			bookStatus = -1;
			break;
		case 1:
			bookStatus = 1;
			break;
		case 2:
			bookStatus = 0;
			break;
		default:
			break;
		}
		return bookStatus;
	}

	/**
	 * 获取选中距离值
	 * 
	 * @return
	 */
	public static String getDistanceValue(int distanceIndex) {
		// Indexes 0 to 3 give "500", "1000", "1500" and "2000"; an out-of-range index falls back
		// to "1000".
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
	 * 位图缩小到控件的显示宽度
	 * 
	 * @param file
	 *            图片文件
	 * @return
	 * @throws FileNotFoundException
	 */
	public static Bitmap BitmapCompression(File file, int destWidth)
			throws FileNotFoundException {

		Bitmap bm;

		// With destWidth 0 the else branch decodes the image at full size.
		if (destWidth != 0) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// Bounds-only pass: it fills outWidth and outHeight without allocating pixels, and the
			// returned bitmap is null.
			opts.inJustDecodeBounds = true;
			FileInputStream boundsIn = new FileInputStream(file);
			try {
				bm = BitmapFactory.decodeStream(boundsIn, null, opts);
			} finally {
				closeBitmapStream(boundsIn);
			}
			int width = opts.outWidth;
			int height = opts.outHeight;
			// Both operands are int, so the quotient is truncated before widening: a
			// 1000-pixel-wide image with destWidth 300 gives ratio 3.0 and inSampleSize 4, which
			// decodes about 250 pixels wide.
			double ratio = width / destWidth;
			int destHeight = (int) (height / ratio);

			BitmapFactory.Options newOpts = new BitmapFactory.Options();
			newOpts.inSampleSize = (int) ratio + 1;
			newOpts.inJustDecodeBounds = false;
			newOpts.outHeight = destHeight;
			newOpts.outWidth = destWidth;

			// A fresh stream is needed because the bounds pass has already consumed the first one.
			FileInputStream decodeIn = new FileInputStream(file);
			try {
				bm = BitmapFactory.decodeStream(decodeIn, null, newOpts);
			} finally {
				closeBitmapStream(decodeIn);
			}
		} else {
			FileInputStream plainIn = new FileInputStream(file);
			try {
				bm = BitmapFactory.decodeStream(plainIn);
			} finally {
				closeBitmapStream(plainIn);
			}
		}
		return bm;
	}

	/**
	 * Closes a stream and ignores IOException, so a close failure neither hides the decoded bitmap
	 * nor replaces an exception thrown by the decode in the caller's try block.
	 */
	private static void closeBitmapStream(InputStream in) {
		try {
			in.close();
		} catch (IOException e) {
			// ignored
		}
	}

	/**
	 * 将编码前的（键值对）转JSONObject格式
	 * 
	 * @param requestParamMap
	 * @return
	 */
	public static JSONObject objectMap2JsonString(
			HashMap<String, Object> requestParamMap) {
		// Delegates to getJSONObject from the base class and returns the JSONObject itself, not a
		// string.
		return getJSONObject(requestParamMap);
	}

	/**
	 * 获取所有区域ArrayList
	 * 
	 * @param context
	 * @return
	 */
	public static List<DistrictInfo> getDistrictList(Context context) {
		// Stays null, not empty, when the cursor is null or has no rows, so callers must check for
		// null.
		List<DistrictInfo> districtList = null;
		DistrictDBHelper districtDB = DistrictDBHelper.getInstance(context);
		Cursor dCursor = districtDB.select();
		if (dCursor != null && dCursor.getCount() > 0) {
			districtList = new ArrayList<DistrictInfo>();
			dCursor.moveToFirst();
			while (!dCursor.isAfterLast()) {
				DistrictInfo dis = new DistrictInfo();
				// Columns are read by position, so the helper's select must return id, name, code
				// and city id in this order.
				dis.setDistrictId(dCursor.getString(0));
				dis.setDistrictName(dCursor.getString(1));
				dis.setDistrictCode(dCursor.getString(2));
				dis.setCityId(dCursor.getString(3));
				districtList.add(dis);
				dCursor.moveToNext();
			}
		}
		dCursor.close();
		districtDB.close();
		return districtList;
	}

	/**
	 * 获取所有区域String数组
	 * 
	 * @param context
	 * @return
	 */
	public static String[] getDistrictArray(Context context) {
		String[] districtArray = null;
		List<DistrictInfo> districtList = getDistrictList(context);
		if (districtList != null && districtList.size() > 0) {
			// There is one extra slot: index 0 holds the "all districts" entry and district i goes
			// to i + 1. With no districts the method returns null.
			districtArray = new String[districtList.size() + 1];
			districtArray[0] = "全部区域";
			for (int i = 0; i < districtList.size(); i++) {
				String districtName = districtList.get(i).getDistrictName();
				districtArray[i + 1] = districtName;
			}
		}
		return districtArray;
	}

	/**
	 * 获取所有菜系ArrayList
	 * 
	 * @param context
	 * @return
	 */
	public static List<CuisineInfo> getCuisineList(Context context) {
		// Null when there are no cuisine rows; columns 0 to 4 are read by position.
		List<CuisineInfo> cuisineList = null;
		CuisineDBHelper cuisineDB = CuisineDBHelper.getInstance(context);
		Cursor cCursor = cuisineDB.select();
		if (cCursor != null && cCursor.getCount() > 0) {
			cuisineList = new ArrayList<CuisineInfo>();
			cCursor.moveToFirst();
			while (!cCursor.isAfterLast()) {
				CuisineInfo cuis = new CuisineInfo();
				cuis.setCuisineFirstId(cCursor.getString(0));
				cuis.setCuisineFirstName(cCursor.getString(1));
				cuis.setCuisineType(cCursor.getString(2));
				cuis.setSort(cCursor.getString(3));
				cuis.setProvinceId(cCursor.getString(4));
				cuisineList.add(cuis);
				cCursor.moveToNext();
			}
		}
		cCursor.close();
		cuisineDB.close();
		return cuisineList;
	}

	/**
	 * 获取所有菜系String数组
	 * 
	 * @param context
	 * @return
	 */
	public static String[] getCuisineArray(Context context) {
		String[] cuisineArray = null;
		List<CuisineInfo> cuisineList = getCuisineList(context);
		if (cuisineList != null && cuisineList.size() > 0) {
			// Index 0 holds the "all cuisines" entry, so list item i lands at i + 1.
			cuisineArray = new String[cuisineList.size() + 1];
			cuisineArray[0] = "全部菜系";
			for (int i = 0; i < cuisineList.size(); i++) {
				String cuisineName = cuisineList.get(i).getCuisineFirstName();
				cuisineArray[i + 1] = cuisineName;
			}
		}
		return cuisineArray;
	}

	/**
	 * 根据菜系名称获取Id
	 * 
	 * @param context
	 * @param cuisineName
	 * @return
	 */
	public static String getCuisineId(Context context, String cuisineName) {
		// Returns "" when nothing matches. The loop does not stop at a match, so with duplicate
		// names the last row's id wins. A null cuisineName throws NullPointerException once a row
		// is checked.
		String cuisineId = "";
		List<CuisineInfo> cuisineList = getCuisineList(context);
		if (cuisineList != null && cuisineList.size() > 0) {
			for (int i = 0; i < cuisineList.size(); i++) {
				CuisineInfo cuisine = cuisineList.get(i);
				if (cuisine != null && cuisineName.equals(cuisine.getCuisineFirstName())) {
					cuisineId = cuisine.getCuisineFirstId();
				}
			}
		}
		return cuisineId;
	}

	/**
	 * 获取byte数组
	 * 
	 * @param is
	 * @param bufsiz
	 * @return
	 * @throws IOException
	 */
	public static byte[] getBytesFromInputStream(InputStream is, int bufsiz)
			throws IOException {
		int total = 0;
		byte[] bytes = new byte[4096];
		// The whole stream must fit in bufsiz bytes, because ByteBuffer.put throws
		// BufferOverflowException once more is read; the 4096-byte array is only the read chunk.
		ByteBuffer bb = ByteBuffer.allocate(bufsiz);
		for (;;) {
			int read = is.read(bytes);
			if (read == -1)
				break;
			bb.put(bytes, 0, read);
			total += read;
		}
		byte[] content = new byte[total];
		// flip sets the limit to the bytes written and rewinds to 0, so get copies exactly the
		// total read: reads of 4096, 4096 and 100 give an 8292-byte array.
		bb.flip();
		bb.get(content, 0, total);
		return content;
	}

	/**
	 * 位图数组缩小到控件的显示宽度
	 * 
	 * @param data
	 *            图片数组
	 * @return
	 */
	public static Bitmap BitmapCompression(byte[] data, int destWidth) {

		Bitmap bm;
		int beRatio = 0, height = 0;
		// beRatio stays 0 when destWidth is 0, so that case takes the full decode below.
		if (destWidth != 0) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			bm = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
			int width = opts.outWidth;
			height = opts.outHeight;
			beRatio = width / destWidth;
		}
		// Subsampling starts only at twice the target width: width 500 with destWidth 300 gives
		// beRatio 1 and a full decode, while width 1000 gives beRatio 3 and inSampleSize 4.
		if (beRatio > 1) {
			int destHeight = height / beRatio;

			BitmapFactory.Options newOpts = new BitmapFactory.Options();
			newOpts.inSampleSize = beRatio + 1;
			newOpts.inJustDecodeBounds = false;
			newOpts.outHeight = destHeight;
			newOpts.outWidth = destWidth;
			bm = BitmapFactory.decodeByteArray(data, 0, data.length, newOpts);
		} else {
			bm = BitmapFactory.decodeByteArray(data, 0, data.length);
		}
		return bm;
	}

	/**
	 * 位图转字节数组
	 * 
	 * @param bm
	 * @return
	 */
	public static byte[] getBytesFromBitmap(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Encodes as JPEG at quality 80 of 100, so alpha is dropped and the bytes are lossy.
		bm.compress(Bitmap.CompressFormat.JPEG, 80, baos);
		return baos.toByteArray();
	}

	/**
	 * 获取当前城市
	 * 
	 * @param context
	 * @return
	 */
	public static CityInfo getCurrentCity(Context context) {
		// A new object holding only the code, name and province code from the application; its
		// other fields are left unset.
		CityInfo city = new CityInfo();
		// The application context must be a CTApplication, or the cast throws ClassCastException.
		CTApplication app = (CTApplication) context.getApplicationContext();
		city.setCityCode(app.getCurrentCityCode());
		city.setCityName(app.getCurrentCityName());
		city.setProvinceCode(app.getCurrentProvinceCode());
		return city;
	}

	/**
	 * 根据区号取得城市代码
	 * 
	 * @param areacode
	 *            区号
	 * @return 城市代码
	 */
	public static String getCityCode(Context context, String areacode) {
		String cityCode = "";
		AllCityDBHelper cityDBHelper = AllCityDBHelper.getInstance(context);
		// Area codes may lack the leading zero, so "21" becomes "021" before the lookup.
		if (areacode != null && !areacode.equals("")) {
			if (!areacode.startsWith("0")) {
				areacode = "0" + areacode;
			}
			// Only TYPE "2" rows are matched, and the method returns column 1 of the projection,
			// REGION_CODE. It returns "" when no row matches or when areacode is empty.
			Cursor cursor = cityDBHelper.select(
					new String[] { "ID", "REGION_CODE", "NAME", "AREA_CODE" },
					"TYPE=? AND AREA_CODE=?",
					new String[] { "2", areacode });

			if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
				cityCode = cursor.getString(1);
				cursor.close();
			}
		}
		return cityCode;
	}

	/**
	 * 根据省代码取得省ID
	 */
	public static String getProvinceId(Context context, String provinceCode) {
		String provinceId = "";
		AllCityDBHelper cityDBHelper = AllCityDBHelper.getInstance(context);
		if (provinceCode != null && !provinceCode.equals("")) {
			// Province rows are TYPE "1", matched on REGION_CODE; the method returns their ID, or
			// "" when nothing matches.
			Cursor pCursor = cityDBHelper
					.select(new String[] { "ID" }, "TYPE=? AND REGION_CODE=?",
							new String[] { "1", provinceCode });
			if (pCursor != null && pCursor.getCount() > 0 && pCursor.moveToFirst()) {
				provinceId = pCursor.getString(0);
				pCursor.close();
			}
		}
		return provinceId;
	}

	/**
	 * 根据城市代码取城市对象
	 * 
	 * @param context
	 * @param cityCode
	 * @return
	 */
	public static CityInfo getCityInfo(Context context, String cityCode) {
		CityInfo cityInfo = null;
		AllCityDBHelper cityDBHelper = AllCityDBHelper.getInstance(context);
		if (cityCode != null && !cityCode.equals("")) {
			// A null projection returns every column, which is then read by positions 0 to 6; the
			// code is trimmed before the lookup.
			Cursor cCursor = cityDBHelper.select(
					null,
					"TYPE=? AND REGION_CODE=?",
					new String[] { "2", cityCode.trim() });
			if (cCursor != null && cCursor.getCount() > 0 && cCursor.moveToFirst()) {
				String provinceCode = cCursor.getString(2);
				// A second lookup turns the province code in column 2 into the province id.
				String provinceId = getProvinceId(context, provinceCode);
				cityInfo = new CityInfo();
				cityInfo.setAreaCode(cCursor.getString(5));
				cityInfo.setCityCode(cCursor.getString(1));
				cityInfo.setCityId(cCursor.getString(0));
				cityInfo.setCityName(cCursor.getString(4));
				cityInfo.setFirstPy(cCursor.getString(6));
				cityInfo.setProvinceCode(provinceCode);
				cityInfo.setProvinceId(provinceId);
				cCursor.close();
			}
		}
		return cityInfo;
	}

	/**
	 * 判断城市是否开通业务
	 * 
	 * @param context
	 * @param cityCode
	 *            城市代码
	 * @return
	 */
	public static boolean isBusinessOpen(Context context, String cityCode) {
		boolean result = false;
		AllCityDBHelper cityDBHelper = AllCityDBHelper.getInstance(context);
		if (cityCode != null && !cityCode.equals("")) {
			// Matches REGION_CODE across all TYPE values and uses the first row. The city counts
			// as open only when BUSINESS_FLAG is exactly "1"; every other case returns false,
			// including an empty code.
			Cursor cursor = cityDBHelper.select(new String[] { "BUSINESS_FLAG" },
					"REGION_CODE=?", new String[] { cityCode });
			if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
				String businessFlag = cursor.getString(0);
				if (businessFlag != null && businessFlag.equals("1")) {
					result = true;
				}
				cursor.close();
			}
		}
		return result;
	}
	
	/**
	 * 获取订单状态
	 * @param status 状态值
	 * @return
	 */
	public static String getOrderStatus(String status){
		// The table is rebuilt on every call; an unknown or null status returns null.
		HashMap<String,String> orderStatus = new HashMap<String,String>();
		orderStatus.put("1", "原始订单");
		orderStatus.put("2", "已确认");
		orderStatus.put("3", "已核单");
		orderStatus.put("4", "已取消");
		orderStatus.put("5", "商家预订失败待通知客户");
		orderStatus.put("6", "客户取消待通知商家");
		return orderStatus.get(status);
	}

	/**
	 * 定位城市与当前城市不同时，打开切换城市提示页面
	 * 
	 * @param context
	 * @param locInfo
	 *            定位信息
	 * @param source
	 *            调用此方法的类
	 * @return
	 */
	public static boolean autoChangeCity(Context context, LocationInfo locInfo,
			String source) {
		// Returns true only when it has started the notice screen.
		CTApplication app = (CTApplication) context.getApplicationContext();
		String currentCityCode = app.getCurrentCityCode();
		String locationCityCode = "";
		if (locInfo != null) {
			String areaCode = locInfo.getAreaCode();
			// getCityCode gives "" for a null or empty area code or when no city matches, and that
			// skips the switch below.
			locationCityCode = getCityCode(context, areaCode);
		}
		boolean bool = false;
		if (locationCityCode != null && !locationCityCode.equals("")) {// 定位城市存在
			// For example, if the current city code is "A" and the located one is "B", it opens
			// NotCurrentCityNoticeActivity with the caller's tag under "Source" and the fix under
			// "LocationInfo".
			if (!locationCityCode.equals(currentCityCode)) {// 当前城市和定位城市不同
				Intent intent = new Intent(context,
						NotCurrentCityNoticeActivity.class);
				intent.putExtra("Source", source);
				intent.putExtra("LocationInfo", locInfo);
				context.startActivity(intent);
				bool = true;
			}
		}
		return bool;
	}
}
