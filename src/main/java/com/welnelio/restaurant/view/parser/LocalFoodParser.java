/*
 * Parses local food responses into the entity package's DataSet of LocalFoodInfo.
 * parseLocalFoodList maps each object in "items" onto a summary entry. parseLocalFoodDetail reads
 * one dish from the root object and attaches the restaurants under "restaurantList". Both return
 * an empty DataSet for null or empty input and throw JSONException when "description" is missing.
 */
package com.welnelio.restaurant.view.parser;

import com.welnelio.restaurant.entity.DataSet;
import com.welnelio.restaurant.view.comm.LocalFoodInfo;
import com.welnelio.restaurant.view.comm.RestaurantInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地美食
 * 
 */
public class LocalFoodParser {

	/**
	 * Builds one summary per object in "items", taking the image from "abbImageId" and the id from
	 * "cityCateId". Non-object entries are skipped, and no list is set when "items" is not an
	 * array.
	 */
	public static DataSet<LocalFoodInfo> parseLocalFoodList(String result)
			throws JSONException {
		DataSet<LocalFoodInfo> ds = new DataSet<LocalFoodInfo>();
		if (result == null || result.equals("")) {
			return ds;
		}
		JSONObject jo = new JSONObject(result);
		ds.setResultCode(jo.optString("result"));
		ds.setDesc(jo.getString("description"));
		ds.setRowCount(jo.optInt("rowCount"));
		if (jo.has("items")) {
			JSONArray ja = jo.optJSONArray("items");
			if (ja != null) {
				List<LocalFoodInfo> localFoodList = new ArrayList<LocalFoodInfo>();
				for (int i = 0; i < ja.length(); i++) {
					JSONObject j = ja.optJSONObject(i);
					if (j != null) {
						LocalFoodInfo localFood = new LocalFoodInfo();
						localFood.setImageId(j.optString("abbImageId"));
						localFood.setIntroduce(j.optString("introduce"));
						localFood.setName(j.optString("name"));
						localFood.setLocalFoodId(j.optString("cityCateId"));
						localFoodList.add(localFood);
					}
				}
				ds.setList(localFoodList);
				return ds;
			}
		}
		return ds;
	}

	/**
	 * Parses a single local food detail, including its restaurant list, into
	 * a data set holding one entry.
	 */
	public static DataSet<LocalFoodInfo> parseLocalFoodDetail(String result)
			throws JSONException {
		DataSet<LocalFoodInfo> ds = new DataSet<LocalFoodInfo>();
		if (result == null || result.equals("")) {
			return ds;
		}
		JSONObject jo = new JSONObject(result);

		ds.setResultCode(jo.optString("result"));
		ds.setDesc(jo.getString("description"));
		// The result list always holds exactly one entry built from the root object, even when
		// "restaurantList" is missing.
		List<LocalFoodInfo> localFoodList = new ArrayList<LocalFoodInfo>();

		LocalFoodInfo localFood = new LocalFoodInfo();
		localFood.setImageId(jo.optString("abbImageId"));
		localFood.setIntroduce(jo.optString("introduce"));
		localFood.setName(jo.optString("name"));
		localFood.setLocalFoodId(jo.optString("cityCateId"));
		// The remark is read only in the detail view, not in the list parser.
		localFood.setRemark(jo.optString("remark"));
		// When "restaurantList" is absent or not an array, the restaurant list on the entry is
		// left unset.
		if (jo.has("restaurantList")) {
			JSONArray ja = jo.optJSONArray("restaurantList");
			if (ja != null) {
				List<RestaurantInfo> resList = new ArrayList<RestaurantInfo>();
				for (int i = 0; i < ja.length(); i++) {
					JSONObject j = ja.optJSONObject(i);
					if (j != null) {
						RestaurantInfo res = new RestaurantInfo();
						// Restaurant keys in this response are upper case. Both the low and high
						// average cost are read, unlike the single average cost used elsewhere.
						res.setRestaurantId(j.optString("RESTAURANT_ID"));
						res.setGpsX(j.optString("GPS_X"));
						res.setGpsY(j.optString("GPS_Y"));
						res.setIsParking(j.optString("IS_PARKING"));
						res.setLowAverageCost(j.optString("LOW_AVG_COST"));
						res.setHigtAverageCost(j.optString("HIGH_AVG_COST"));
						res.setIsSupportCard(j.optString("IS_SUPPORT_CARD"));
						res.setIsReserveRoom(j.optString("IS_RESERVE_ROOM"));
						res.setBookingStatus(j.optString("BOOKING_STATUS"));
						res.setImageById(j.optString("IMAGE_ABBR_ID"));
						// STAR_LEVEL is read as a double and defaults to 0 when missing or not
						// numeric.
						res.setStarLevel(j.optDouble("STAR_LEVEL", 0));
						res.setCuisineFirstName(j.optString("CUISINE_FIRST_NAME"));
						res.setBuisnessAreaId(j.optString("BUSINESS_AREA_ID"));
						res.setName(j.optString("NAME"));
						res.setAddress(j.optString("ADDRESS"));
						res.setDistrictName(j.optString("DISTRICT_NAME"));
						res.setCityName(j.optString("CITY_NAME"));
						resList.add(res);
					}
				}
				localFood.setRestaurantList(resList);
			}
		}
		localFoodList.add(localFood);
		ds.setList(localFoodList);
		return ds;
	}
}
