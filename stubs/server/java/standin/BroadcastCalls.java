/* The stand-in server's calls for broadcasts, rankings, promotions, pushes, traffic statistics. */
package standin;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class BroadcastCalls implements StandInServer.Area {

	private static final String[] RANK_KEYS = { "RESTAURANT_ID", "restaurant_id", "AVG_COST", "avg_cost", "OP_FLAG",
			"op_flag", "IMAGE_ABBR_ID", "image_abbr_id", "STAR", "star", "CUISINE_FIRST_NAME", "cuisine_first_name",
			"BUSINESS_AREA_NAME", "prod_business_area", "FOOD_CARD_FLAG", "food_card_flag", "IS_TAKEOUT", "is_takeout" };

	private StandInServer mServer;

	@Override
	public void register(StandInServer server) {
		mServer = server;
		server.on("broadcast", "getCurrentBroadcast", params -> {
			List<JSONObject> current = started(server.where("broadcast", "CITY_ID", params.get("cityId")), true);
			return StandInServer.item(new JSONObject()
					.put("broadcastId", current.isEmpty() ? "0" : current.get(0).getString("BROADCAST_ID"))
					.put("title", current.isEmpty() ? "" : current.get(0).getString("TITLE")));
		});
		server.on("broadcast", "getCurrentPush", params -> {
			JSONArray pushes = new JSONArray();
			for (JSONObject row : server.where("push", "CITY_ID", params.get("cityId"))) {
				pushes.put(new JSONObject(row, new String[] { "RELATION_ID", "TYPE", "TITLE", "PLAN_ID", "CONTENT", "URL" }));
			}
			return StandInServer.item(pushes);
		});
		server.on("broadcastHistory", "getProdBroadcastPlanList", params -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject row : started(server.where("broadcast", "CITY_ID", params.get("cityId")), false)) {
				rows.add(new JSONObject(row, new String[] { "BROADCAST_ID", "TITLE", "START_TIME", "END_TIME", "IMAGE_ID",
						"QIHAO" }));
			}
			return StandInServer.rows(rows, params, true);
		});
		server.onPlain("broadcastNotice/", params -> {
			List<JSONObject> found = server.where("broadcast", "BROADCAST_ID", params.get("path").split("/")[0]);
			if (found.isEmpty()) {
				return null;
			}
			JSONObject bc = found.get(0);
			StringBuilder sb = new StringBuilder("<p>第").append(bc.getString("QIHAO")).append("期 ")
					.append(bc.getString("START_TIME"), 0, 10).append(" 至 ").append(bc.getString("END_TIME"), 0, 10)
					.append("</p>").append(restaurantLinks(bc.getString("RESTAURANT_IDS")));
			for (JSONObject pro : server.where("promotion", "ID", bc.optString("PROMOTION_ID"))) {
				sb.append("<p><a href=\"restaurant://promotion.detail?id=").append(pro.getString("ID")).append("\">")
						.append(pro.getString("TITLE")).append("</a></p>");
			}
			return page(bc.getString("TITLE"), sb);
		});
		server.on("weekHotRank", "getHotRestaurantByPage", params -> rank(params, "week_search_count", "NAME"));
		server.on("recommandRank", "getHotRestaurantByPage", params -> rank(params, "week_search_count", "NAME"));
		server.on("orderRank", "getBookedSortList", params -> rank(params, "book_count", "RESTAURANT_NAME"));
		server.on("promotion", "queryActiveList", params -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			String now = now();
			for (JSONObject row : server.where("promotion", "CITY_ID", params.get("cityId"))) {
				if (row.getString("START_DATE").compareTo(now) <= 0 && row.getString("END_DATE").compareTo(now) >= 0) {
					rows.add(new JSONObject(row, new String[] { "ID", "TITLE", "DESCRIPTION", "IMAGE_ID", "START_DATE",
							"END_DATE" }));
				}
			}
			return StandInServer.rows(rows, params, true);
		});
		server.on("promotion", "getActiveContentById", params -> {
			List<JSONObject> found = server.where("promotion", "ID", params.get("id"));
			if (found.isEmpty()) {
				return StandInServer.error("02", "没有该活动");
			}
			JSONObject pro = found.get(0);
			StringBuilder sb = new StringBuilder("<p>").append(pro.getString("DESCRIPTION")).append("</p><p>")
					.append(pro.getString("START_DATE"), 0, 10).append(" 至 ").append(pro.getString("END_DATE"), 0, 10)
					.append("</p>").append(restaurantLinks(pro.getString("RESTAURANT_IDS")));
			return StandInServer.item(new JSONObject().put("title", pro.getString("TITLE"))
					.put("content", URLEncoder.encode(page(pro.getString("TITLE"), sb), "UTF-8")));
		});
		server.on("trafficStat", "uploadTraffic", params -> {
			Long.parseLong(params.get("traffic"));
			Long.parseLong(params.get("wifi"));
			server.insert("traffic", "ID", new JSONObject(params));
			return StandInServer.ok();
		});
	}

	private static String now() {
		return new SimpleDateFormat(StandInServer.TIME_PATTERN).format(new Date());
	}

	/** The broadcasts already started, newest first; only those not yet ended when current. */
	private static List<JSONObject> started(List<JSONObject> rows, boolean current) {
		String now = now();
		rows.removeIf(row -> row.optString("START_TIME").compareTo(now) > 0
				|| current && row.optString("END_TIME").compareTo(now) < 0);
		rows.sort((a, b) -> b.optString("START_TIME").compareTo(a.optString("START_TIME")));
		return rows;
	}

	/** The city's restaurants with a count above 0, most first, with the keys of the ranking replies. */
	private Object rank(Map<String, String> params, String count, String nameKey) throws JSONException {
		List<JSONObject> found = mServer.where("restaurant", "city_id", params.get("cityId"));
		found.removeIf(row -> row.optInt(count) <= 0);
		found.sort((a, b) -> b.optInt(count) - a.optInt(count));
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject res : found) {
			JSONObject row = new JSONObject().put(nameKey, res.get("name"));
			for (int i = 0; i < RANK_KEYS.length; i += 2) {
				row.put(RANK_KEYS[i], res.get(RANK_KEYS[i + 1]));
			}
			rows.add(row);
		}
		return StandInServer.rows(rows, params, true);
	}

	/** Links to the restaurants' detail screens, each with its booking number to dial. */
	private String restaurantLinks(String ids) throws JSONException {
		StringBuilder sb = new StringBuilder("<ul>");
		for (String id : ids.split(",")) {
			for (JSONObject res : mServer.where("restaurant", "restaurant_id", id)) {
				sb.append("<li><a href=\"restaurant://restaurant.detail?id=").append(id).append("\">")
						.append(res.getString("name")).append("</a> ").append(res.getString("cuisine_first_name"))
						.append(" 人均").append(res.get("avg_cost")).append("元 <a href=\"tel:")
						.append(res.getString("book_tel")).append("\">").append(res.getString("book_tel"))
						.append("</a></li>");
			}
		}
		return sb.append("</ul>").toString();
	}

	private static String page(String title, CharSequence body) {
		return "<html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3>"
				+ body + "</body></html>";
	}
}
