/*
 * The stand-in server's calls for the older version's screens: coupons, local food and their pictures.
 * They are unsigned form posts (or plain GETs for pictures) with "method" and a JSON "req"; lists answer "items".
 */
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers plain handlers that dispatch on the method parameter and answer null for any other
 * method. Each parses the JSON req, or an empty object when it is absent, and filters the server's
 * coupon, localFood, restaurant and location tables. Lists are paged through StandInServer.rows,
 * with rows renamed to items. The picture handlers answer a solid PNG, 100 by 80 unless asked
 * otherwise, only when the id is found under one of the given table and field pairs. register must
 * run before any handler, since it sets mServer.
 */
class OldVersionCalls implements StandInServer.Area {

	/** Coupon filters: request field, then the field of the coupon's restaurant it must equal. */
	private static final String[][] COUPON_FILTERS = { { "districtId", "district_id" },
			{ "cuisineFirstId", "cuisine_first_id" }, { "bookingStatus", "op_flag" } };

	private StandInServer mServer;

	@Override
	public void register(StandInServer server) {
		mServer = server;
		server.onPlain("coupon", params -> "searchByRegion".equals(params.get("method")) ? coupons(req(params)) : null);
		server.onPlain("localFood", params -> "list".equals(params.get("method")) ? localFoods(req(params))
				: "getCityCate".equals(params.get("method")) ? localFood(req(params).optString("id")) : null);
		server.onPlain("couponImage", params -> picture(params, "getCouponImg", "imageId", "coupon", "IMAGE_ID"));
		server.onPlain("restaurantImage", params -> picture(params, "getById", "id", "restaurant", "image_abbr_id",
				"localFood", "ABB_IMAGE_ID"));
	}

	private static JSONObject req(Map<String, String> params) throws JSONException {
		return new JSONObject(params.containsKey("req") ? params.get("req") : "{}");
	}

	/** A city's coupons whose restaurant passes the filters and whose title or restaurant holds the keyword. */
	private Object coupons(JSONObject req) throws JSONException {
		List<JSONObject> found = new ArrayList<JSONObject>();
		String keyword = req.optString("keyWord");
		rows: for (JSONObject coupon : mServer.where("coupon", "CITY_ID", req.optString("cityId"))) {
			JSONObject res = restaurant(coupon.getString("RELATION_ID"));
			for (String[] filter : COUPON_FILTERS) {
				if (req.has(filter[0]) && !req.getString(filter[0]).equals(res.optString(filter[1]))) {
					continue rows;
				}
			}
			if (!coupon.getString("TITLE").contains(keyword) && !res.getString("name").contains(keyword)) {
				continue;
			}
			found.add(new JSONObject().put("couponId", coupon.get("COUPON_ID")).put("title", coupon.get("TITLE"))
					.put("content", coupon.get("CONTENT")).put("beginTime", coupon.get("BEGIN_TIME"))
					.put("endTime", coupon.get("END_TIME")).put("downSum", coupon.get("DOWN_SUM"))
					.put("imageId", coupon.get("IMAGE_ID")).put("restaurantId", res.get("restaurant_id"))
					.put("restaurantName", res.get("name")).put("restaurantAddress", res.get("address"))
					.put("restaurantTel", res.get("book_tel")).put("businessAreaName", res.get("prod_business_area"))
					.put("districtName", placeName(res.getString("district_id")))
					.put("cuisineFirstName", res.get("cuisine_first_name")));
		}
		return items(found, req);
	}

	/** A city's local foods, one page. */
	private Object localFoods(JSONObject req) throws JSONException {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject food : mServer.where("localFood", "CITY_ID", req.optString("cityId"))) {
			found.add(new JSONObject().put("cityCateId", food.get("CITY_CATE_ID")).put("name", food.get("NAME"))
					.put("introduce", food.get("INTRODUCE")).put("abbImageId", food.get("ABB_IMAGE_ID")));
		}
		return items(found, req);
	}

	/** One local food with the restaurants serving it. */
	private Object localFood(String id) throws JSONException {
		for (JSONObject food : mServer.where("localFood", "CITY_CATE_ID", id)) {
			JSONArray list = new JSONArray();
			for (String resId : food.getString("RESTAURANT_IDS").split(",")) {
				JSONObject res = restaurant(resId);
				list.put(new JSONObject().put("RESTAURANT_ID", res.get("restaurant_id")).put("NAME", res.get("name"))
						.put("ADDRESS", res.get("address")).put("GPS_X", res.get("gps_x")).put("GPS_Y", res.get("gps_y"))
						.put("IS_PARKING", res.get("is_parking")).put("LOW_AVG_COST", res.get("avg_cost"))
						.put("HIGH_AVG_COST", res.get("avg_cost")).put("BOOKING_STATUS", res.get("op_flag"))
						.put("IMAGE_ABBR_ID", res.get("image_abbr_id")).put("STAR_LEVEL", res.get("star"))
						.put("CUISINE_FIRST_NAME", res.get("cuisine_first_name"))
						.put("BUSINESS_AREA_ID", res.get("prod_business_area_id"))
						.put("DISTRICT_NAME", placeName(res.getString("district_id")))
						.put("CITY_NAME", placeName(res.getString("city_id"))));
			}
			return StandInServer.ok().put("cityCateId", food.get("CITY_CATE_ID")).put("name", food.get("NAME"))
					.put("introduce", food.get("INTRODUCE")).put("abbImageId", food.get("ABB_IMAGE_ID"))
					.put("remark", food.get("REMARK")).put("restaurantList", list);
		}
		return StandInServer.error("02", "没有数据");
	}

	/** One page of rows as the older screens read it: rowCount and "items" ("02" when there are none). */
	private static JSONObject items(List<JSONObject> all, JSONObject req) throws JSONException {
		Map<String, String> paging = new HashMap<String, String>();
		for (Iterator<String> keys = req.keys(); keys.hasNext();) {
			String key = keys.next();
			paging.put(key, req.getString(key));
		}
		JSONObject reply = StandInServer.rows(all, paging, false);
		return reply.put("items", reply.remove("rows"));
	}

	private JSONObject restaurant(String id) throws JSONException {
		return mServer.where("restaurant", "restaurant_id", id).get(0);
	}

	private String placeName(String locationId) throws JSONException {
		List<JSONObject> places = mServer.where("location", "ID", locationId);
		return places.isEmpty() ? "" : places.get(0).getString("NAME");
	}

	/**
	 * A plain PNG (one solid colour, the asked width x height) for an image id that one of the tables names
	 * (table, field pairs); none (404) for another method or an unknown id.
	 */
	private Object picture(Map<String, String> params, String method, String idKey, String... fields)
			throws Exception {
		JSONObject req = req(params);
		boolean known = false;
		for (int i = 0; i < fields.length && method.equals(params.get("method")); i += 2) {
			known |= !mServer.where(fields[i], fields[i + 1], req.optString(idKey)).isEmpty();
		}
		if (!known) {
			return null;
		}
		return StandInServer.png(req.optInt("width", 100), req.optInt("height", 80), 0xC8D8B0);
	}
}
