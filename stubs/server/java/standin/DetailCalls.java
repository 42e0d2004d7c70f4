/*
 * The stand-in server's calls for restaurant detail: getResData, favourites (table "favorite": userId, restaurantId),
 * comments (table "comment": restaurantId, custId and the reply's keys), reports (tables "wrongReport" and
 * "restaurantSuggestion").
 */
package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class DetailCalls implements StandInServer.Area {

	/** The keys of getResData's resInfo; a restaurant row holds them in snake_case (restaurantId as restaurant_id). */
	private static final String[] RES_KEYS = { "restaurantId", "trafficRoute", "gpsX", "gpsY", "introduce", "isParking",
			"parkingDesc", "avgCost", "isServiceCharge", "specialty", "bookTel", "isSupportCard", "isReserveRoom",
			"opFlag", "imageAbbrId", "star", "cuisineFirstName", "address", "name", "businessTime", "foodCardFlag",
			"discount" };
	/** The keys of a comment in the replies (NAME is the restaurant's name). */
	private static final String[] COMMENT_KEYS = { "TASTE", "ENVIRONMENT", "SERVICE", "CONTENT", "DEVICE_NO",
			"CREATE_TIME", "NAME" };
	private static final String[] SUGGESTION_KEYS = { "type", "provinceId", "cityId", "restaurant", "cuisineFirstId",
			"businessAreaId", "address", "phone", "remark", "mdn" };

	private StandInServer mServer;

	@Override
	public void register(StandInServer server) {
		mServer = server;
		server.on("prodApi", "getResData", params -> {
			JSONObject res = restaurant(params.get("restaurantId"));
			if (res == null) {
				return StandInServer.error("02", "没有该餐馆");
			}
			JSONObject info = new JSONObject();
			for (String key : RES_KEYS) {
				info.putOpt(key, res.opt(key.replaceAll("([A-Z])", "_$1").toLowerCase()));
			}
			Map<String, String> firstPage = new TreeMap<String, String>();
			firstPage.put("restaurantId", params.get("restaurantId"));
			firstPage.put("pageSize", "1");
			return StandInServer.item(new JSONObject().put("resInfo", info).put("resComment", comments(firstPage))
					.put("resExtra", extra(params)));
		});
		server.on("favorite", "selectFavoriteFlag", params -> StandInServer.item(extra(params)));
		server.on("favorite", "addFavorite", params -> {
			if (restaurant(params.get("restaurantId")) == null || params.get("userId") == null) {
				return StandInServer.error("02", "没有该餐馆");
			}
			if (!isFavorite(params)) {
				server.table("favorite").put(new JSONObject().put("userId", params.get("userId"))
						.put("restaurantId", params.get("restaurantId")));
			}
			return StandInServer.ok();
		});
		server.on("favorite", "deleteFavorite", params -> {
			JSONArray rows = server.table("favorite");
			synchronized (server.mData) {
				for (int i = rows.length() - 1; i >= 0; i--) {
					if (rows.getJSONObject(i).optString("userId").equals(params.get("userId"))
							&& rows.getJSONObject(i).optString("restaurantId").equals(params.get("restaurantId"))) {
						rows.remove(i);
						return StandInServer.ok();
					}
				}
			}
			return StandInServer.error("02", "没有该收藏");
		});
		server.on("comment", "getRestaurantCommentByPage", this::comments);
		server.on("comment", "addComment", this::addComment);
		server.on("restaurant", "restaurtantWrongAdd", params -> {
			if (restaurant(params.get("restaurantId")) == null || params.getOrDefault("type", "").isEmpty()) {
				return StandInServer.error("01", "报错信息不完整");
			}
			mServer.insert("wrongReport", "id", new JSONObject().put("restaurantId", params.get("restaurantId"))
					.put("type", params.get("type")).put("remark", params.get("remark")).put("mdn", params.get("mdn"))
					.put("createTime", now()));
			return StandInServer.ok();
		});
		server.on("restaurant", "restaurtantNullAdd", params -> {
			JSONObject row = new JSONObject();
			for (String key : SUGGESTION_KEYS) {
				row.put(key, params.getOrDefault(key, ""));
			}
			for (String key : new String[] { "restaurant", "cuisineFirstId", "address", "phone" }) {
				if (row.getString(key).isEmpty()) {
					return StandInServer.error("01", "商户信息不完整");
				}
			}
			mServer.insert("restaurantSuggestion", "id", row.put("createTime", now()));
			return StandInServer.ok();
		});
	}

	/** One page of a restaurant's (restaurantId) or a user's (custId) comments, newest first. */
	private Object comments(Map<String, String> params) throws JSONException {
		boolean byUser = params.containsKey("custId");
		List<JSONObject> rows = mServer.where("comment", byUser ? "custId" : "restaurantId",
				params.get(byUser ? "custId" : "restaurantId"));
		Collections.reverse(rows);
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject row : rows) {
			JSONObject res = restaurant(row.getString("restaurantId"));
			found.add(new JSONObject(row, COMMENT_KEYS).put("NAME", res == null ? "" : res.get("name")));
		}
		return StandInServer.rows(found, params, true);
	}

	/** Stores a comment whose four scores are 0–4 on a known restaurant. */
	private Object addComment(Map<String, String> params) throws JSONException {
		if (restaurant(params.get("restaurantId")) == null) {
			return StandInServer.error("02", "没有该餐馆");
		}
		for (String key : new String[] { "totalScore", "taste", "service", "environment" }) {
			if (!params.getOrDefault(key, "").matches("[0-4]")) {
				return StandInServer.error("01", "评分有误");
			}
		}
		if (params.getOrDefault("content", "").trim().isEmpty()) {
			return StandInServer.error("01", "简评不能为空");
		}
		JSONObject row = new JSONObject().put("restaurantId", params.get("restaurantId"))
				.put("TOTAL_SCORE", params.get("totalScore")).put("TASTE", params.get("taste"))
				.put("ENVIRONMENT", params.get("environment")).put("SERVICE", params.get("service"))
				.put("CONTENT", params.get("content")).put("AVG_COST", params.get("avgCost"))
				.put("SOURCE", params.get("source")).put("CREATE_TIME", now());
		row.putOpt("custId", params.get("custId")).putOpt("DEVICE_NO", params.get("deviceNo"));
		mServer.insert("comment", "ID", row);
		return StandInServer.ok();
	}

	/** The user's favourite flag and the restaurant's food card (with the user's card number if joined). */
	private JSONObject extra(Map<String, String> params) throws JSONException {
		JSONObject extra = new JSONObject().put("FAVORITE_FLAG", isFavorite(params) ? "1" : "0");
		for (JSONObject card : mServer.where("foodCard", "restaurant_id", params.get("restaurantId"))) {
			extra.put("FOOD_CARD_ID", card.get("food_card_id")).put("RES_DISCOUNT", card.get("res_discount"))
					.put("IS_FREE", card.get("is_free"));
			for (JSONObject mine : mServer.where("userFoodCard", "user_id", params.get("userId"))) {
				if (mine.getString("food_card_id").equals(card.getString("food_card_id"))) {
					extra.put("MY_CARD_ID", mine.get("card_no"));
				}
			}
		}
		return extra;
	}

	private boolean isFavorite(Map<String, String> params) throws JSONException {
		for (JSONObject row : mServer.where("favorite", "userId", params.get("userId"))) {
			if (row.getString("restaurantId").equals(params.get("restaurantId"))) {
				return true;
			}
		}
		return false;
	}

	private JSONObject restaurant(String restaurantId) throws JSONException {
		List<JSONObject> found = mServer.where("restaurant", "restaurant_id", restaurantId);
		return found.isEmpty() ? null : found.get(0);
	}

	private static String now() {
		return new SimpleDateFormat(StandInServer.TIME_PATTERN).format(new Date());
	}
}
