/*
 * Stand-in for the program's server: food cards (food_card_url, user_food_card_url, card_notice_url) on its data,
 * and the carrier billing on card_order_url, which can't be had here and answers unpaid: checkAuth says not
 * subscribed and cdmaPay refuses. Only a test's own call to markSubscribed marks a user subscribed.
 */
package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers food card handlers on the server's foodCard, cardNotice, userFoodCard and cardOrder
 * calls, reading and writing its foodCard, restaurant, userFoodCard, cardSubscriber, validateCode
 * and foodCardNotice tables through where, insert and delete; register must run first because it
 * sets mServer. auth derives a billing code from the IMSI's prefix and the user's cardSubscriber
 * row, and detail, add, checkAuth and unsubscribe all rely on it. validateCode stores one
 * six-digit code per phone, which rebind checks and deletes before moving every subscription row
 * of the user to the new IMSI.
 */
public class FoodCardCalls implements StandInServer.Area {

	/** The order notice the app shows before it offers cdmaPay. */
	public static final String ORDER_MSG = "收费美食卡需按月订购，订购后可使用全部收费美食卡。";

	private StandInServer mServer;

	@Override
	public void register(StandInServer server) {
		mServer = server;
		server.on("foodCard", "searchFoodCards", this::nearby);
		server.on("foodCard", "searchProdFoodCard", this::detail);
		server.on("cardNotice", "getFoodCardNotice", params -> {
			for (JSONObject row : server.where("foodCardNotice", "city_id", params.get("cityId"))) {
				return StandInServer.item(new JSONObject().put("message", row.get("message")));
			}
			return StandInServer.error("02", "没有公告");
		});
		server.on("userFoodCard", "addFoodCard", this::add);
		server.on("userFoodCard", "deleteFoodCard", params -> server.delete("userFoodCard", "ID", params.get("id")) > 0
				? StandInServer.ok() : StandInServer.error("02", "没有该美食卡"));
		server.on("userFoodCard", "seachUserFoodCards", this::userCards);
		server.on("cardOrder", "checkAuth", params -> StandInServer.error(
				auth(params.get("userId"), params.get("imsi")), "订购关系").put("item",
				new JSONObject().put("orderMsg", ORDER_MSG)));
		server.on("cardOrder", "cdmaPay", params -> StandInServer.error("200016", "计费平台不可用，订购未成功"));
		server.on("cardOrder", "unsubscribe", this::unsubscribe);
		server.on("cardOrder", "getValidateCode", this::validateCode);
		server.on("cardOrder", "rebandImsi", this::rebind);
	}

	/** For tests only: marks the user subscribed to paid cards on the SIM with this IMSI. */
	public static void markSubscribed(StandInServer server, String userId, String imsi) throws JSONException {
		server.insert("cardSubscriber", "id", new JSONObject().put("user_id", userId).put("imsi", imsi));
	}

	/**
	 * The user's billing state on this SIM: "00" subscribed, "200017" unsubscribed (valid to the month's end),
	 * "200012" not subscribed, "200013" not a Telecom SIM, "200014" no SIM, "200015" subscribed on another SIM.
	 */
	private String auth(String userId, String imsi) throws JSONException {
		if (imsi == null || imsi.isEmpty()) {
			return "200014";
		}
		if (!imsi.matches("460(03|05|11)\\d*")) {
			return "200013";
		}
		for (JSONObject row : mServer.where("cardSubscriber", "user_id", userId)) {
			if (!row.getString("imsi").equals(imsi)) {
				return "200015";
			}
			return row.has("reason") ? "200017" : "00";
		}
		return "200012";
	}

	private JSONObject card(String foodCardId) throws JSONException {
		for (JSONObject card : mServer.where("foodCard", "food_card_id", foodCardId)) {
			return card;
		}
		return null;
	}

	private JSONObject restaurant(JSONObject card) throws JSONException {
		return mServer.where("restaurant", "restaurant_id", card.getString("restaurant_id")).get(0);
	}

	private JSONObject userCard(String userId, String foodCardId) throws JSONException {
		for (JSONObject row : mServer.where("userFoodCard", "user_id", userId)) {
			if (row.getString("food_card_id").equals(foodCardId)) {
				return row;
			}
		}
		return null;
	}

	/** A city's cards, nearest first (or lowest discount first), with the asked fields, one page. */
	private Object nearby(Map<String, String> params) throws JSONException {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject card : mServer.where("foodCard", null, null)) {
			JSONObject res = restaurant(card);
			if (res.getString("city_id").equals(params.get("cityId"))) {
				found.add(new JSONObject().put("food_card_id", card.get("food_card_id")).put("name", res.get("name"))
						.put("res_discount", card.get("res_discount")).put("is_free", card.get("is_free"))
						.put("gps_x", res.get("gps_x")).put("gps_y", res.get("gps_y")));
			}
		}
		if (params.containsKey("orderByDiscount")) {
			found.sort(Comparator.comparingInt(row -> row.optInt("res_discount")));
		} else if (params.containsKey("latitude") && params.containsKey("longitude")) {
			double lat = Double.parseDouble(params.get("latitude"));
			double lng = Double.parseDouble(params.get("longitude"));
			found.sort(Comparator.comparingDouble(row -> SearchCalls.metres(lat, lng, row)));
		}
		List<JSONObject> answer = new ArrayList<JSONObject>();
		for (JSONObject row : found) {
			answer.add(new JSONObject(row, params.get("resultFieldes").split(",")));
		}
		return StandInServer.rows(answer, params, true);
	}

	/** A card with its restaurant; the user's own card (ID, CARD_NO) when joined, a paid one with the billing state. */
	private Object detail(Map<String, String> params) throws JSONException {
		JSONObject card = card(params.get("foodCardId"));
		if (card == null) {
			return StandInServer.error("02", "没有该美食卡");
		}
		JSONObject res = restaurant(card);
		JSONObject mine = userCard(params.get("userId"), card.getString("food_card_id"));
		JSONObject item = new JSONObject().put("FOOD_CARD_ID", card.get("food_card_id"))
				.put("RESTAURANT_ID", res.get("restaurant_id")).put("NAME", res.get("name"))
				.put("ADDRESS", res.get("address")).put("SERVICE_TEL", res.get("book_tel"))
				.put("CUISINE_FIRST_ID", res.getInt("cuisine_first_id")).put("RES_DISCOUNT", card.getInt("res_discount"))
				.put("IS_FREE", card.get("is_free")).put("REMARK", card.get("remark"))
				.put("TYPE_NAME", card.get("type_name")).put("IS_SHOW_LOGO", card.get("is_show_logo"))
				.put("orderMsg", ORDER_MSG)
				.put("USED_NUM", mServer.where("userFoodCard", "food_card_id", card.getString("food_card_id")).size())
				.put("ADD_STATUS", mine == null ? "0" : "1");
		String code = "00";
		if (mine != null) {
			item.put("ID", mine.get("ID")).put("CARD_NO", mine.get("card_no"));
			if ("1".equals(card.getString("is_free"))) {
				code = auth(params.get("userId"), params.get("imsi"));
			}
		}
		return StandInServer.item(item).put("result", code);
	}

	/** Joins the user to a card; a paid card only for a subscribed user. */
	private Object add(Map<String, String> params) throws JSONException {
		String userId = params.get("userId");
		JSONObject card = card(params.get("foodCardId"));
		if (card == null) {
			return StandInServer.error("02", "没有该美食卡");
		}
		String code = "1".equals(card.getString("is_free")) ? auth(userId, params.get("imsi")) : "00";
		if (!code.equals("00") && !code.equals("200017")) {
			return StandInServer.error(code, "未订购收费美食卡");
		}
		if (userCard(userId, card.getString("food_card_id")) == null) {
			JSONObject row = mServer.insert("userFoodCard", "ID", new JSONObject().put("user_id", userId)
					.put("food_card_id", card.get("food_card_id")).put("imsi", params.get("imsi")));
			row.put("card_no", card.getString("food_card_id") + String.format("%06d", row.getInt("ID")));
		}
		return StandInServer.ok();
	}

	private Object userCards(Map<String, String> params) throws JSONException {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject mine : mServer.where("userFoodCard", "user_id", params.get("userId"))) {
			JSONObject card = card(mine.getString("food_card_id"));
			rows.add(new JSONObject().put("FOOD_CARD_ID", card.get("food_card_id"))
					.put("RES_DISCOUNT", card.get("res_discount")).put("NAME", restaurant(card).get("name"))
					.put("IS_FREE", card.get("is_free")));
		}
		return StandInServer.rows(rows, params, true);
	}

	/** Ends a subscription (still valid to the month's end) with the user's reason; no SMS to send. */
	private Object unsubscribe(Map<String, String> params) throws JSONException {
		String code = auth(params.get("userId"), params.get("imsi"));
		if (!code.equals("00")) {
			return StandInServer.error(code, "未订购收费美食卡");
		}
		mServer.where("cardSubscriber", "user_id", params.get("userId")).get(0).put("reason", params.get("description"));
		return StandInServer.item(new JSONObject().put("falg", "0").put("message", "退订成功，本月内仍可使用收费美食卡。"));
	}

	/** Makes a code for the phone (table validateCode) and sends it by SMS. */
	private Object validateCode(Map<String, String> params) throws JSONException {
		String phone = params.get("phone");
		if (phone == null || phone.isEmpty()) {
			return StandInServer.error("01", "手机号为空");
		}
		mServer.delete("validateCode", "phone", phone);
		String code = String.format("%06d", new Random().nextInt(1000000));
		mServer.insert("validateCode", "id", new JSONObject().put("phone", phone).put("code", code));
		mServer.sms(phone, "您的验证码为" + code);
		return StandInServer.ok();
	}

	/** Binds the user's subscription to this SIM, given the code made for the phone (used once); else "200018". */
	private Object rebind(Map<String, String> params) throws JSONException {
		String phone = params.get("phone");
		boolean right = false;
		for (JSONObject row : mServer.where("validateCode", "phone", phone)) {
			right = row.getString("code").equals(params.get("validateCode"));
		}
		if (!right) {
			return StandInServer.error("200018", "验证码错误或已过期");
		}
		mServer.delete("validateCode", "phone", phone);
		for (JSONObject row : mServer.where("cardSubscriber", "user_id", params.get("userId"))) {
			row.put("imsi", params.get("imsi"));
		}
		return StandInServer.ok();
	}
}
