/* The stand-in server's calls for first run: getFirstRunData, getEachRunData, getCuisineFirst, the city and business-area database downloads, selectAdList. */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class FirstRunCalls implements StandInServer.Area {

	private static final String[] CUISINE_KEYS = { "cuisineFirstId", "cuisineFirstName", "cuisineType", "note",
			"provinceId", "sort" };

	private StandInServer mServer;

	@Override
	public void register(StandInServer server) {
		mServer = server;
		server.on("prodApi", "getFirstRunData", params -> runData(params, true));
		server.on("prodApi", "getEachRunData", params -> runData(params, false));
		server.on("cuisineFirst", "getCuisineFirst",
				params -> StandInServer.rows(cuisines(provinceId(params.get("provinceCode"))), params, false));
		// The database files beside data.json hold its location and business-area tables; sent gzipped when asked.
		server.on("cityDatabase", "download", params -> file("restaurant_city.db", params));
		server.on("businessArea", "download", params -> file("business_area_" + params.get("cityId") + ".db", params));
		server.on("admob", "selectAdList", params -> StandInServer.rows(
				sorted(server.where("ad", "cityId", params.get("cityId")), "sort"), params, false));
	}

	/** A city's dictionary values, data version, hot cuisines and areas, local items, coupons; cuisines on first run. */
	private Object runData(Map<String, String> params, boolean firstRun) throws JSONException {
		JSONObject city = null;
		for (JSONObject row : mServer.where("location", "TYPE", "2")) {
			if (row.getString("ID").equals(params.get("cityId"))
					|| row.getString("REGION_CODE").equals(params.get("cityCode"))) {
				city = row;
			}
		}
		if (city == null) {
			return StandInServer.error("02", "没有该城市的数据");
		}
		String cityId = city.getString("ID");
		String provinceId = provinceId(city.getString("PARENT_REGION"));
		JSONObject item = new JSONObject();
		JSONArray dict = new JSONArray();
		for (String key : params.get("params").split(";")) {
			for (JSONObject row : mServer.where("sysConfigDict", "DICT_KEY", key)) {
				dict.put(row);
			}
		}
		item.put("configDict", dict);
		if (firstRun) {
			item.put("cuisine", new JSONArray(cuisines(provinceId)));
		}
		for (JSONObject row : mServer.where("cityDataVersion", "cityId", cityId)) {
			item.put("prodCityDataVersion", new JSONObject(row, new String[] { "prodBaVersion" }));
		}
		String card = "0";
		for (JSONObject row : mServer.where("restaurant", "city_id", cityId)) {
			card = "1".equals(row.optString("food_card_flag")) ? "1" : card;
		}
		item.put("isExistsCard", card);
		JSONArray hotCuisine = new JSONArray();
		for (JSONObject row : sorted(hot(mServer.where("cuisine", "provinceId", provinceId), "hotSort"), "hotSort")) {
			hotCuisine.put(new JSONObject().put("CUISINE_FIRST_ID", row.get("cuisineFirstId"))
					.put("CUISINE_FIRST_NAME", row.get("cuisineFirstName")).put("SORT_NUM", row.get("hotSort")));
		}
		item.put("cuisineImg", hotCuisine);
		JSONArray hotArea = new JSONArray();
		for (JSONObject row : sorted(hot(mServer.where("businessArea", "city_id", cityId), "hot_sort"), "hot_sort")) {
			hotArea.put(new JSONObject().put("BUSINESS_AREA_ID", row.get("business_area_id"))
					.put("BUSINESS_AREA_NAME", row.get("business_area_name")));
		}
		item.put("hotBusinessArea", new JSONArray().put(hotArea));
		item.put("localItemInfo", pick(mServer.where("localItem", "CITY_ID", cityId), "RELATION_ID", "TYPE", "TITLE",
				"URL", "CONDITION"));
		item.put("couponInfo", pick(mServer.where("coupon", "CITY_ID", cityId), "RELATION_ID", "TYPE", "TITLE"));
		return StandInServer.item(item);
	}

	/** The ID of the province with this region code (null for none). */
	private String provinceId(String regionCode) throws JSONException {
		for (JSONObject row : mServer.where("location", "REGION_CODE", regionCode)) {
			if (row.getString("TYPE").equals("1")) {
				return row.getString("ID");
			}
		}
		return null;
	}

	/** The province's first-level cuisines by their sort value, with the keys of the cuisine replies. */
	private List<JSONObject> cuisines(String provinceId) throws JSONException {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject row : sorted(mServer.where("cuisine", "provinceId", provinceId), "sort")) {
			found.add(new JSONObject(row, CUISINE_KEYS));
		}
		return found;
	}

	/** A database file of the server's resources, gzipped when gzipFlag is 1. */
	private Object file(String name, Map<String, String> params) throws Exception {
		InputStream in = FirstRunCalls.class.getResourceAsStream(name);
		if (in == null) {
			return StandInServer.error("02", "没有数据");
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		OutputStream out = "1".equals(params.get("gzipFlag")) ? new GZIPOutputStream(bytes) : bytes;
		out.write(in.readAllBytes());
		out.close();
		in.close();
		return new StandInServer.Download(bytes.toByteArray(), "application/octet-stream");
	}

	private static List<JSONObject> hot(List<JSONObject> rows, String field) {
		rows.removeIf(row -> row.optInt(field) <= 0);
		return rows;
	}

	private static List<JSONObject> sorted(List<JSONObject> rows, String field) {
		rows.sort(Comparator.comparingInt(row -> row.optInt(field)));
		return rows;
	}

	private static JSONArray pick(List<JSONObject> rows, String... keys) throws JSONException {
		JSONArray picked = new JSONArray();
		for (JSONObject row : rows) {
			picked.put(new JSONObject(row, keys));
		}
		return picked;
	}
}
