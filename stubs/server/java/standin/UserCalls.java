/*
 * The stand-in server's calls for user centre and account: login, register, profile, password, messages, score,
 * badges, favourite list. Users are the "user" table and who registers; no SMS can be sent, so a code or
 * a new password is printed to System.out and kept in the server's log (path "sms").
 */
package standin;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

class UserCalls implements StandInServer.Area {

	private StandInServer mServer;
	private final Random mRandom = new Random();

	@Override
	public void register(StandInServer server) {
		mServer = server;
		// Signed calls (user_url) answer "00"; the user centre's own calls (usercenter/…) answer "0".
		server.on("user", "userLogin", params -> {
			JSONObject auth = req(params).getJSONObject("authInfo");
			JSONObject user = login(auth.optString("authenname"), auth.optString("password"),
					"1".equals(auth.optString("isneedticket")));
			return user.has("userId") ? StandInServer.item(loginItem(user)) : user;
		});
		server.on("user", "userRegistry", params -> {
			JSONObject user = register(req(params).getJSONObject("registerInfo"));
			return user.has("userId") ? StandInServer.item(loginItem(user)) : user;
		});
		server.on("user", "getProdUserInfo", params -> {
			JSONObject user = user("userId", params.get("userId"));
			if (user == null) {
				return StandInServer.error("02", "用户不存在");
			}
			return StandInServer.item(new JSONObject().put("PHONE", user.get("phone"))
					.put("FACE_VERSION", user.optString("faceVersion")).put("BADGE_NUM", badges(user).size())
					.put("CARD_NUM", mServer.where("userFoodCard", "user_id", user.getString("userId")).size())
					.put("BIRTHDAY", user.optString("birthday")).put("CUST_ID", user.get("custId"))
					.put("USER_ID", user.get("userId")).put("INTEGRAL", integral(user, "1") - integral(user, "2"))
					.put("SEX", user.optString("sex")).put("REALNAME", user.optString("realname"))
					.put("MESSAGE_NUM", unread(user.getString("userId")).size()));
		});
		server.onPlain("usercenter/createSmsCode.do", params -> {
			String phone = req(params).optString("phone");
			if (user("phone", phone) != null) {
				return StandInServer.error("100004", "该手机号码已被注册");
			}
			String code = String.format("%06d", mRandom.nextInt(1000000));
			mServer.delete("smsCode", "phone", phone);
			mServer.table("smsCode").put(new JSONObject().put("phone", phone).put("code", code));
			mServer.sms(phone, "您的注册验证码为" + code);
			return StandInServer.error("0", "验证码已发送，请注意查收短信");
		});
		server.onPlain("usercenter/setPassword.do", params -> {
			JSONObject info = req(params).getJSONObject("setPwdInfo");
			JSONObject user;
			String password;
			if ("1".equals(info.optString("setPwdType"))) {
				user = user("phone", info.optString("phone"));
				password = String.format("%06d", mRandom.nextInt(1000000));
			} else {
				user = info.optString("ticket").isEmpty() ? null : user("ticket", info.optString("ticket"));
				password = info.optString("newPassword");
			}
			if (user == null) {
				return StandInServer.error("100003", "用户不存在或登录已过期");
			}
			user.put("password", password).remove("ticket");
			if ("1".equals(info.optString("setPwdType"))) {
				mServer.sms(user.getString("phone"), "您的新密码为" + password);
				return StandInServer.error("0", "新密码已通过短信发送到您的手机，请注意查收").put("muid",
						user.get("userId"));
			}
			return StandInServer.error("0", "密码修改成功").put("muid", user.get("userId"));
		});
		server.onPlain("usercenter/userModify.do", params -> {
			JSONObject info = req(params).getJSONObject("mcip_PersonalInfo");
			JSONObject user = user("userId", info.optString("muid"));
			if (user == null) {
				return StandInServer.error("100003", "用户不存在");
			}
			for (Iterator<String> keys = info.keys(); keys.hasNext();) {
				String key = keys.next();
				if (!key.equals("muid")) {
					user.put(key, info.get(key));
				}
			}
			return StandInServer.error("0", "修改成功");
		});
		// The shared module's user centre paths, on the same users.
		server.onPlain("usercenter/userAuth.do", params -> {
			JSONObject auth = req(params).getJSONObject("authInfo");
			JSONObject user = login(auth.optString("authenname"), auth.optString("password"), true);
			return user.has("userId") ? StandInServer.error("0", "登录成功").put("ticket", user.get("ticket")) : user;
		});
		server.onPlain("usercenter/userRegistry.do", params -> {
			JSONObject user = register(req(params).getJSONObject("registerInfo"));
			return user.has("userId") ? StandInServer.error("0", "注册成功").put("muid", user.get("userId")) : user;
		});
		server.onPlain("usercenter/getUserInfo.do", params -> {
			JSONObject user = user("userId", req(params).getJSONObject("mcip_PersonalInfo").optString("muid"));
			if (user == null) {
				return StandInServer.error("100003", "用户不存在");
			}
			return StandInServer.error("0", "成功").put("realname", user.optString("realname"))
					.put("nickname", user.optString("nickname")).put("sex", user.optString("sex"))
					.put("email", user.optString("email")).put("birthday", user.optString("birthday"));
		});

		server.on("message", "getUserPrivateMessageList", params -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject row : mServer.where("message", "userId", params.get("userId"))) {
				rows.add(0, new JSONObject(row, new String[] { "ID", "STATUS", "TITLE", "CONTENT", "CREATE_TIME" }));
			}
			return StandInServer.rows(rows, params, false);
		});
		server.on("message", "getUserPrivateMessageById", params -> {
			for (JSONObject row : mServer.where("message", "ID", params.get("privateMessageId"))) {
				return StandInServer.item(new JSONObject().put("TITLE", row.get("TITLE"))
						.put("CONTENT", URLEncoder.encode(row.getString("CONTENT"), "UTF-8")));
			}
			return StandInServer.error("02", "站内信不存在");
		});
		server.on("message", "updateUserPrivateMessageStatus", params -> {
			for (JSONObject row : mServer.where("message", "ID", params.get("privateMessageId"))) {
				row.put("STATUS", "1");
				return StandInServer.ok();
			}
			return StandInServer.error("02", "站内信不存在");
		});
		server.on("message", "deleteUserPrivateMessageStatus", params -> mServer.delete("message", "ID",
				params.get("privateMessageId")) > 0 ? StandInServer.ok() : StandInServer.error("02", "站内信不存在"));
		server.on("message", "getUserMessageCount", params -> {
			int max = 0;
			List<JSONObject> unread = unread(params.get("userId"));
			for (JSONObject row : unread) {
				max = Math.max(max, row.getInt("ID"));
			}
			return StandInServer.item(new JSONObject().put("MAX_MESSAGE_ID", max).put("UNREAD_NUM", unread.size()));
		});

		// Score records: TYPE "1" earned, "2" spent; the totals are what was earned (RECORD_TYPE "1") and what is
		// left to use (RECORD_TYPE "3").
		server.on("score", "getUserIntegral", params -> {
			JSONObject user = user("userId", params.get("userId"));
			List<JSONObject> totals = new ArrayList<JSONObject>();
			List<JSONObject> earned = records(params.get("userId"), "1");
			if (user != null && !earned.isEmpty()) {
				totals.add(new JSONObject().put("RECORD_TYPE", "1")
						.put("STARTTIME", earned.get(0).getString("CREATE_TIME").substring(0, 10))
						.put("ENDTIME", earned.get(earned.size() - 1).getString("CREATE_TIME").substring(0, 10))
						.put("INTEGRAL", String.valueOf(integral(user, "1"))));
				totals.add(new JSONObject().put("RECORD_TYPE", "3")
						.put("ENDTIME", new SimpleDateFormat("yyyy-MM-dd").format(new Date()))
						.put("INTEGRAL", String.valueOf(integral(user, "1") - integral(user, "2"))));
			}
			return StandInServer.rows(totals, params, true);
		});
		server.on("score", "getUserIntegralLineList", params -> StandInServer.rows(
				records(params.get("userId"), params.get("recordType")), params, true));

		server.on("badge", "getUserBadgeLineList", params -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject row : mServer.where("badge", "userId", params.get("userId"))) {
				rows.add(new JSONObject(row, new String[] { "BADGE_ID", "IMAGE_ID", "BADGE_NAME" }));
			}
			return StandInServer.rows(rows, params, true);
		});
		server.on("badge", "getUserBadgeInformation", params -> {
			for (JSONObject row : mServer.where("badge", "BADGE_ID", params.get("badgeId"))) {
				return StandInServer.item(new JSONObject(row, new String[] { "IMAGE_ID", "BADGE_NAME", "REMARK",
						"CREATE_TIME" }).put("ID", row.get("BADGE_ID")));
			}
			return StandInServer.error("02", "勋章不存在");
		});

		// The favourites the detail screen stores (table "favorite": userId, restaurantId), as restaurant rows.
		server.on("favorite", "searchProdUserFavoriteList", params -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject fav : mServer.where("favorite", "userId", params.get("userId"))) {
				for (JSONObject res : mServer.where("restaurant", "restaurant_id", fav.optString("restaurantId"))) {
					rows.add(new JSONObject().put("RESTAURANT_ID", res.get("restaurant_id"))
							.put("AVG_COST", res.get("avg_cost")).put("BOOKING_STATUS", res.get("op_flag"))
							.put("image_abbr_id", res.get("image_abbr_id")).put("STAR", res.get("star"))
							.put("CUISINE_FIRST_NAME", res.get("cuisine_first_name")).put("NAME", res.get("name"))
							.put("FOOD_CARD_FLAG", res.get("food_card_flag")).put("IS_TAKEOUT", res.get("is_takeout"))
							.put("BUSINESS_AREA_NAME", res.get("prod_business_area")));
				}
			}
			return StandInServer.rows(rows, params, true);
		});
	}

	/** The user whose password matches (with a new ticket when asked), or the error to answer. */
	private JSONObject login(String phone, String password, boolean ticket) throws JSONException {
		JSONObject user = user("phone", phone);
		if (user == null) {
			return StandInServer.error("100003", "该手机号码尚未注册");
		}
		if (!user.getString("password").equals(password)) {
			return StandInServer.error("100007", "密码错误，请重新输入");
		}
		if (ticket) {
			user.put("ticket", UUID.randomUUID().toString());
		}
		return user;
	}

	/** Adds the user when the phone is free and the SMS code is the one sent; else the error to answer. */
	private JSONObject register(JSONObject info) throws JSONException {
		String phone = info.optString("phone");
		if (user("phone", phone) != null) {
			return StandInServer.error("100004", "该手机号码已被注册");
		}
		List<JSONObject> codes = mServer.where("smsCode", "phone", phone);
		if (codes.isEmpty() || !codes.get(0).getString("code").equals(info.optString("checkMobileId"))) {
			return StandInServer.error("100005", "短信验证码错误");
		}
		mServer.delete("smsCode", "phone", phone);
		JSONObject user = mServer.insert("user", "userId", new JSONObject().put("phone", phone)
				.put("password", info.optString("password")));
		return user.put("custId", String.valueOf(1000 + user.getInt("userId")));
	}

	private JSONObject loginItem(JSONObject user) throws JSONException {
		return new JSONObject().put("phone", user.get("phone")).put("faceVersion", user.optString("faceVersion"))
				.put("badgeNum", String.valueOf(badges(user).size())).put("birthday", user.optString("birthday"))
				.put("custId", user.get("custId")).put("userId", user.get("userId"))
				.put("integral", String.valueOf(integral(user, "1") - integral(user, "2")))
				.put("sex", user.optString("sex")).put("realname", user.optString("realname"))
				.put("faceImgId", user.optString("faceImgId")).put("ticket", user.optString("ticket"));
	}

	private JSONObject user(String field, String value) throws JSONException {
		List<JSONObject> found = mServer.where("user", field, value);
		return found.isEmpty() ? null : found.get(0);
	}

	private List<JSONObject> badges(JSONObject user) throws JSONException {
		return mServer.where("badge", "userId", user.getString("userId"));
	}

	private List<JSONObject> unread(String userId) throws JSONException {
		List<JSONObject> unread = mServer.where("message", "userId", userId);
		unread.removeIf(row -> !"0".equals(row.optString("STATUS")));
		return unread;
	}

	/** The user's score records of one type, oldest first. */
	private List<JSONObject> records(String userId, String type) throws JSONException {
		List<JSONObject> found = mServer.where("score", "userId", userId);
		found.removeIf(row -> !row.optString("TYPE").equals(type));
		found.sort((a, b) -> a.optString("CREATE_TIME").compareTo(b.optString("CREATE_TIME")));
		return found;
	}

	private int integral(JSONObject user, String type) throws JSONException {
		int sum = 0;
		for (JSONObject row : records(user.getString("userId"), type)) {
			sum += row.getInt("INTEGRAL");
		}
		return sum;
	}

	private static JSONObject req(Map<String, String> params) throws JSONException {
		return new JSONObject(params.get("req"));
	}
}
