/* The stand-in server's calls for search and lists: searchRestaurants, getImageById. */
package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Filters a city's restaurants by exact-match FILTERS, advancedQuery terms, keyword and radius.
 * The city is taken from cityCode through the location table when one matches. Results are sorted
 * by distance, then by each ORDERS entry present, in array order. List.sort is stable, so the last
 * entry present decides and earlier sorts break ties. metres is a haversine on a radius of 6378137
 * m and is shared with FoodCardCalls. imageById answers a solid PNG only for an id found under any
 * field whose lower-cased name holds image or img, scanned while holding mData's lock.
 */
class SearchCalls implements StandInServer.Area {

	/** Filters: request parameter, then the restaurant field it must equal. */
	private static final String[][] FILTERS = { { "cuisineFirstId", "cuisine_first_id" },
			{ "districtId", "district_id" }, { "prodBusinessAreaId", "prod_business_area_id" },
			{ "foodCardFlag", "food_card_flag" } };
	/** Sort orders: request parameter ("0" = highest first), then the restaurant field. */
	private static final String[][] ORDERS = { { "orderBySearchCount", "search_count" },
			{ "orderByFoodCardFlag", "food_card_flag" }, { "orderByOpFlag", "op_flag" },
			{ "orderByIsTakeout", "is_takeout" }, { "orderByCardSearchCnt", "card_search_cnt" },
			{ "orderByAvgCost", "avg_cost" }, { "orderByResCreateTime", "res_create_time" } };
	/** The fields a keyword is looked for in. */
	private static final String[] KEYWORD_FIELDS = { "name", "address", "cuisine_first_name", "prod_business_area" };

	private StandInServer mServer;

	@Override
	public void register(StandInServer server) {
		mServer = server;
		server.on("restaurant", "searchRestaurants", this::searchRestaurants);
		server.onPlain("image", this::imageById);
	}

	/** A city's restaurants by the request's filters, keyword, position and radius, sorted, one page. */
	private Object searchRestaurants(Map<String, String> params) throws JSONException {
		String cityId = params.get("cityId");
		for (JSONObject city : mServer.where("location", "REGION_CODE", params.get("cityCode"))) {
			cityId = city.getString("ID");
		}
		String keyword = params.get("keyWord");
		String advanced = params.containsKey("advancedQuery") ? params.get("advancedQuery") : "";
		boolean hasPosition = params.containsKey("latitude") && params.containsKey("longitude");
		double lat = hasPosition ? Double.parseDouble(params.get("latitude")) : 0;
		double lng = hasPosition ? Double.parseDouble(params.get("longitude")) : 0;
		List<JSONObject> found = new ArrayList<JSONObject>();
		rows: for (JSONObject row : mServer.where("restaurant", "city_id", cityId)) {
			for (String[] filter : FILTERS) {
				if (params.containsKey(filter[0]) && !params.get(filter[0]).equals(row.optString(filter[1]))) {
					continue rows;
				}
			}
			// advancedQuery terms "field:value" (must match) and "-field:value" (must not)
			for (String term : advanced.trim().split("\\s+")) {
				String[] kv = term.replaceFirst("^-", "").split(":", 2);
				if (kv.length == 2 && term.startsWith("-") == kv[1].equals(row.optString(kv[0]))) {
					continue rows;
				}
			}
			if (keyword != null && !keyword.isEmpty() && !containsKeyword(row, keyword)) {
				continue rows;
			}
			if (hasPosition && params.containsKey("radius")
					&& metres(lat, lng, row) > Double.parseDouble(params.get("radius"))) {
				continue rows;
			}
			found.add(row);
		}
		// nearest first, then by the orders asked for
		found.sort(Comparator.comparingDouble(row -> hasPosition ? metres(lat, lng, row) : 0));
		for (String[] order : ORDERS) {
			if (params.containsKey(order[0])) {
				Comparator<JSONObject> byField = (a, b) -> compare(a.opt(order[1]), b.opt(order[1]));
				found.sort("0".equals(params.get(order[0])) ? byField.reversed() : byField);
			}
		}
		List<JSONObject> answer = new ArrayList<JSONObject>();
		for (JSONObject row : found) {
			answer.add(params.containsKey("resultFieldes") ? new JSONObject(row, params.get("resultFieldes").split(","))
					: row);
		}
		return StandInServer.rows(answer, params, true);
	}

	private static boolean containsKeyword(JSONObject row, String keyword) {
		for (String field : KEYWORD_FIELDS) {
			if (row.optString(field).contains(keyword)) {
				return true;
			}
		}
		return false;
	}

	private static int compare(Object a, Object b) {
		if (a instanceof Number && b instanceof Number) {
			return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
		}
		return String.valueOf(a).compareTo(String.valueOf(b));
	}

	/** The great-circle distance in metres between a position and a restaurant's (gps_y latitude, gps_x longitude). */
	static double metres(double lat1, double lng1, JSONObject row) {
		double lat2 = row.optDouble("gps_y");
		double lng2 = row.optDouble("gps_x");
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 6378137 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/**
	 * A plain PNG (one solid colour, width x height, 100 x 80 when not asked) for an image id that a row of the
	 * data names in one of its image fields (…image…, …img…); none (404) for an unknown id.
	 */
	private Object imageById(Map<String, String> params) throws Exception {
		if (!"getImageById".equals(params.get("method")) || !knownImage(params.get("imageId"))) {
			return null;
		}
		int width = params.containsKey("width") ? Integer.parseInt(params.get("width")) : 100;
		int height = params.containsKey("height") ? Integer.parseInt(params.get("height")) : 80;
		return StandInServer.png(width, height, 0xD8C8B0);
	}

	private boolean knownImage(String imageId) throws JSONException {
		synchronized (mServer.mData) {
			for (Iterator<String> tables = mServer.mData.keys(); tables.hasNext();) {
				JSONArray rows = mServer.mData.optJSONArray(tables.next());
				for (int i = 0; rows != null && i < rows.length(); i++) {
					JSONObject row = rows.optJSONObject(i);
					for (Iterator<String> keys = row == null ? null : row.keys(); keys != null && keys.hasNext();) {
						String key = keys.next();
						if (key.toLowerCase().matches(".*(image|img).*") && row.optString(key).equals(imageId)) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}
}
