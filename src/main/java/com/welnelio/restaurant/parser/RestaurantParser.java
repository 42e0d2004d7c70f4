/*
 * Turns JSON responses from the restaurant service into DataSet objects that hold RestaurantInfo
 * or RestaurantExtendInfo records. Every method first checks for a null or empty string, and in
 * that case returns a new DataSet with nothing set on it. The list methods read result and
 * rowCount from the top level and unwrap rows, whose first element holds the record array. The
 * detail and extend methods read a single item object into a list of at most one record. The
 * methods share no state, and each response type has its own key spelling, so the same setter is
 * fed from differently named keys.
 */
package com.welnelio.restaurant.parser;

import com.welnelio.restaurant.entity.DataSet;
import com.welnelio.restaurant.entity.RestaurantExtendInfo;
import com.welnelio.restaurant.entity.RestaurantInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 餐馆解析
 * 
 */
public class RestaurantParser {


	/**
	 * Parses the general restaurant list, whose record keys are lower-case with underscores.
	 * rowCount is copied as sent and is never checked against the number of records actually
	 * parsed.
	 */
	public static DataSet<RestaurantInfo> parseRestaurantList(String json)
			throws JSONException {
		DataSet<RestaurantInfo> ds = new DataSet<RestaurantInfo>();
		if (json != null && !json.equals("")) {
			JSONObject jo = new JSONObject(json);
			ds.setResultCode(jo.optString("result"));
			ds.setRowCount(jo.optInt("rowCount"));
			// If rows is missing, or optJSONArray finds something other than an array, no list is
			// set on the DataSet at all.
			if (jo.has("rows")) {
				JSONArray ja = jo.optJSONArray("rows");
				if (ja != null && ja.length() > 0) {
					// rows is nested, so the outer array is replaced by its first element, which
					// must itself be an array. For {"rows":[[{..},{..}]]} this gives two records.
					// An empty outer array is kept as it is, so the loop runs zero times and an
					// empty list is set.
					ja = (JSONArray) ja.get(0);
				}
				if (ja != null) {
					List<RestaurantInfo> resList = new ArrayList<RestaurantInfo>();
					for (int i = 0; i < ja.length(); i++) {
						JSONObject j = ja.optJSONObject(i);
						// Elements that are not JSON objects come back null from optJSONObject and
						// are skipped, so the list can be shorter than the array.
						if (j != null) {
							RestaurantInfo res = new RestaurantInfo();
							res.setRestaurantId(j.optString("restaurant_id"));
							res.setGpsX(j.optString("gps_x"));
							res.setGpsY(j.optString("gps_y"));
							// Missing text fields become empty strings through optString. avg_cost
							// and star fall back to 0 when they are missing or not numeric.
							res.setAverageCost(j.optInt("avg_cost", 0));
							res.setOpFlag(j.optString("op_flag"));
							res.setImageId(j.optString("image_abbr_id"));
							res.setStar(j.optDouble("star", 0));
							res.setCuisineFirstName(j
									.optString("cuisine_first_name"));
							res.setName(j.optString("name"));
							res.setFoodCardFlag(j.optString("food_card_flag"));
							res.setBusinessAreaName(j
									.optString("prod_business_area"));
							res.setIsTakeout(j.optString("is_takeout"));
							res.setBookPhoneNumber(j.optString("book_tel"));
							resList.add(res);
						}
					}
					ds.setList(resList);

				}
			}

		}
		return ds;
	}

	/**
	 * Parses one restaurant's detail from the item object using camelCase keys, and fills more
	 * fields than the list parsers do, such as traffic route, parking, address, business time and
	 * discount. The list holds one record, or none when item is missing or not an object.
	 */
	public static DataSet<RestaurantInfo> parseRestaurantDetail(String json)
			throws JSONException {
		DataSet<RestaurantInfo> ds = new DataSet<RestaurantInfo>();

		if (json != null && !json.equals("")) {
			JSONObject jo = new JSONObject(json);
			ds.setResultCode(jo.optString("result"));
			// Unlike result, description is read with getString, so a response without it throws
			// JSONException and nothing is returned.
			ds.setDesc(jo.getString("description"));
			List<RestaurantInfo> resList = new ArrayList<RestaurantInfo>();
			if (jo.has("item")) {
				JSONObject ji = jo.optJSONObject("item");
				if (ji != null) {
					RestaurantInfo res = new RestaurantInfo();
					res.setRestaurantId(ji.optString("restaurantId"));
					res.setTrafficRoute(ji.optString("trafficRoute"));
					res.setGpsX(ji.optString("gpsX"));
					res.setGpsY(ji.optString("gpsY"));
					res.setIntroduce(ji.optString("introduce"));
					res.setIsParking(ji.optString("isParking"));
					res.setParkingDesc(ji.optString("parkingDesc"));
					res.setAverageCost(ji.optInt("avgCost", 0));
					res.setIsServiceCharge(ji.optString("isServiceCharge"));
					res.setSpecialty(ji.optString("specialty"));
					res.setBookPhoneNumber(ji.optString("bookTel"));
					res.setIsSupportCard(ji.optString("isSupportCard"));
					res.setIsReserveRoom(ji.optString("isReserveRoom"));

					res.setOpFlag(ji.optString("opFlag"));
					res.setImageId(ji.optString("imageAbbrId"));
					res.setStar(ji.optDouble("star", 0));
					res.setCuisineFirstName(ji.optString("cuisineFirstName"));
					res.setAddress(ji.optString("address"));
					res.setName(ji.optString("name"));
					res.setBusinessTime(ji.optString("businessTime"));
					res.setFoodCardFlag(ji.optString("foodCardFlag"));
					res.setDiscount(ji.optString("discount"));

					resList.add(res);
				}

			}

			// For any non-empty input the list is set here even when it is empty, so it holds zero
			// or one record.
			ds.setList(resList);
		}
		return ds;
	}
	
	/**
	 * Parses the extended fields (card number, favorite flag, food card id, discount, free flag)
	 * from item, whose keys are upper-case. As in the detail parser, description is required and
	 * the list holds at most one record.
	 */
	public static DataSet<RestaurantExtendInfo> parseRestaurantExtend(String json)
			throws JSONException {
		DataSet<RestaurantExtendInfo> ds = new DataSet<RestaurantExtendInfo>();

		if (json != null && !json.equals("")) {
			JSONObject jo = new JSONObject(json);
			ds.setResultCode(jo.optString("result"));
			ds.setDesc(jo.getString("description"));
			List<RestaurantExtendInfo> resList = new ArrayList<RestaurantExtendInfo>();
			if (jo.has("item")) {
				JSONObject ji = jo.optJSONObject("item");
				if (ji != null) {
					RestaurantExtendInfo res = new RestaurantExtendInfo();
					res.setUserCardNum(ji.optString("MY_CARD_ID"));
					res.setAddFavoriteFlag(ji.optString("FAVORITE_FLAG"));
					res.setFoodCardId(ji.optString("FOOD_CARD_ID"));
					res.setResDiscount(ji.optString("RES_DISCOUNT"));
					// The raw IS_FREE string, which is empty when the key is missing, is passed to
					// FoodCardParser.isFree, and its result is stored through setCardFree.
					res.setCardFree(FoodCardParser.isFree(ji.optString("IS_FREE")));
					resList.add(res);
				}

			}

			ds.setList(resList);
		}
		return ds;
	}

	/**
	 * Uses the same nested rows unwrapping as parseRestaurantList but with upper-case keys. The
	 * name is taken from RESTAURANT_NAME, and no GPS or booking phone fields are read.
	 */
	public static DataSet<RestaurantInfo> parseRestaurantBookRankList(
			String json) throws JSONException {
		DataSet<RestaurantInfo> ds = new DataSet<RestaurantInfo>();
		if (json != null && !json.equals("")) {
			JSONObject jo = new JSONObject(json);
			ds.setResultCode(jo.optString("result"));
			ds.setRowCount(jo.optInt("rowCount"));
			if (jo.has("rows")) {
				JSONArray ja = jo.optJSONArray("rows");
				if (ja != null && ja.length() > 0) {
					ja = (JSONArray) ja.get(0);
				}
				if (ja != null) {
					List<RestaurantInfo> resList = new ArrayList<RestaurantInfo>();
					for (int i = 0; i < ja.length(); i++) {
						JSONObject j = ja.optJSONObject(i);
						if (j != null) {
							RestaurantInfo res = new RestaurantInfo();
							res.setRestaurantId(j.optString("RESTAURANT_ID"));
							res.setAverageCost(j.optInt("AVG_COST", 0));
							res.setOpFlag(j.optString("OP_FLAG"));
							res.setImageId(j.optString("IMAGE_ABBR_ID"));
							res.setStar(j.optDouble("STAR", 0));
							res.setCuisineFirstName(j
									.optString("CUISINE_FIRST_NAME"));
							res.setName(j.optString("RESTAURANT_NAME"));
							res.setFoodCardFlag(j.optString("FOOD_CARD_FLAG"));
							res.setBusinessAreaName(j
									.optString("BUSINESS_AREA_NAME"));
							res.setIsTakeout(j.optString("IS_TAKEOUT"));
							resList.add(res);
						}
					}
					ds.setList(resList);
				}
			}
		}
		return ds;
	}

	/**
	 * Has the same shape as parseRestaurantBookRankList, except that the name is read from NAME
	 * instead of RESTAURANT_NAME.
	 */
	public static DataSet<RestaurantInfo> parseRestaurantWeekHotList(String json)
			throws JSONException {
		DataSet<RestaurantInfo> ds = new DataSet<RestaurantInfo>();
		if (json != null && !json.equals("")) {
			JSONObject jo = new JSONObject(json);
			ds.setResultCode(jo.optString("result"));
			ds.setRowCount(jo.optInt("rowCount"));
			if (jo.has("rows")) {
				JSONArray ja = jo.optJSONArray("rows");
				if (ja != null && ja.length() > 0) {
					ja = (JSONArray) ja.get(0);
				}
				if (ja != null) {
					List<RestaurantInfo> resList = new ArrayList<RestaurantInfo>();
					for (int i = 0; i < ja.length(); i++) {
						JSONObject j = ja.optJSONObject(i);
						if (j != null) {
							RestaurantInfo res = new RestaurantInfo();
							res.setRestaurantId(j.optString("RESTAURANT_ID"));
							res.setAverageCost(j.optInt("AVG_COST", 0));
							res.setOpFlag(j.optString("OP_FLAG"));
							res.setImageId(j.optString("IMAGE_ABBR_ID"));
							res.setStar(j.optDouble("STAR", 0));
							res.setCuisineFirstName(j
									.optString("CUISINE_FIRST_NAME"));
							res.setName(j.optString("NAME"));
							res.setFoodCardFlag(j.optString("FOOD_CARD_FLAG"));
							res.setBusinessAreaName(j
									.optString("BUSINESS_AREA_NAME"));
							res.setIsTakeout(j.optString("IS_TAKEOUT"));
							resList.add(res);
						}
					}
					ds.setList(resList);
				}
			}
		}
		return ds;
	}

	/**
	 * Maps the same keys as parseRestaurantWeekHotList, field for field. Each method keeps its own
	 * copy of the mapping, so a key change must be made in every method that reads that key.
	 */
	public static DataSet<RestaurantInfo> parseRestaurant114RecommandList(
			String json) throws JSONException {
		DataSet<RestaurantInfo> ds = new DataSet<RestaurantInfo>();
		if (json != null && !json.equals("")) {
			JSONObject jo = new JSONObject(json);
			ds.setResultCode(jo.optString("result"));
			ds.setRowCount(jo.optInt("rowCount"));
			if (jo.has("rows")) {
				JSONArray ja = jo.optJSONArray("rows");
				if (ja != null && ja.length() > 0) {
					ja = (JSONArray) ja.get(0);
				}
				if (ja != null) {
					List<RestaurantInfo> resList = new ArrayList<RestaurantInfo>();
					for (int i = 0; i < ja.length(); i++) {
						JSONObject j = ja.optJSONObject(i);
						if (j != null) {
							RestaurantInfo res = new RestaurantInfo();
							res.setRestaurantId(j.optString("RESTAURANT_ID"));
							res.setAverageCost(j.optInt("AVG_COST", 0));
							res.setOpFlag(j.optString("OP_FLAG"));
							res.setImageId(j.optString("IMAGE_ABBR_ID"));
							res.setStar(j.optDouble("STAR", 0));
							res.setCuisineFirstName(j
									.optString("CUISINE_FIRST_NAME"));
							res.setName(j.optString("NAME"));
							res.setFoodCardFlag(j.optString("FOOD_CARD_FLAG"));
							res.setBusinessAreaName(j
									.optString("BUSINESS_AREA_NAME"));
							res.setIsTakeout(j.optString("IS_TAKEOUT"));
							resList.add(res);
						}
					}
					ds.setList(resList);
				}
			}
		}
		return ds;
	}
	
}
