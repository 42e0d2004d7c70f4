/*
 * Builds a DataSet holding at most one UserInfo from two response kinds: the login response with
 * camelCase keys, and the user-info response with upper-case keys. Both copy result and
 * description from the top level. For any non-empty input both set a list, which is empty when
 * item is missing or not an object. UserInfo fields are assigned directly rather than through
 * setters.
 */
package com.welnelio.restaurant.parser;

import com.welnelio.restaurant.entity.DataSet;
import com.welnelio.restaurant.entity.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息解析
 * 
 */
public class UserParser {

	/**
	 * The login response also supplies faceImgId and ticket, but no card number or message count.
	 * muid comes from userId and score from integral.
	 */
	public static DataSet<UserInfo> parseLoginUserInfo(String json)
			throws JSONException {
		DataSet<UserInfo> ds = new DataSet<UserInfo>();
		if (json != null && !json.equals("")) {
			JSONObject jo = new JSONObject(json);
			ds.setResultCode(jo.optString("result"));
			ds.setDesc(jo.optString("description"));

			List<UserInfo> userList = new ArrayList<UserInfo>();
			if (jo.has("item")) {
				JSONObject ji = jo.optJSONObject("item");
				if (ji != null) {
					UserInfo user = new UserInfo();
					user.phone = ji.optString("phone");
					user.faceVersion = ji.optString("faceVersion");
					user.badgeNum = ji.optString("badgeNum");
					user.birthday = ji.optString("birthday");
					user.custId = ji.optString("custId");
					user.muid= ji.optString("userId");
					user.score= ji.optString("integral");
					user.sex= ji.optString("sex");
					user.realname = ji.optString("realname");
					user.faceImgId = ji.optString("faceImgId");
					user.ticket = ji.optString("ticket");
					userList.add(user);
				}
			}
			ds.setList(userList);
		}
		return ds;
	}

	/**
	 * The user-info response supplies CARD_NUM and MESSAGE_NUM, which the login response lacks,
	 * but no face image id or ticket. muid comes from USER_ID and score from INTEGRAL.
	 */
	public static DataSet<UserInfo> parseUserInfo(String json)
			throws JSONException {
		DataSet<UserInfo> ds = new DataSet<UserInfo>();
		if (json != null && !json.equals("")) {
			JSONObject jo = new JSONObject(json);
			ds.setResultCode(jo.optString("result"));
			ds.setDesc(jo.optString("description"));

			List<UserInfo> userList = new ArrayList<UserInfo>();
			if (jo.has("item")) {
				JSONObject ji = jo.optJSONObject("item");
				if (ji != null) {
					UserInfo user = new UserInfo();
					user.phone = ji.optString("PHONE");
					user.faceVersion = ji.optString("FACE_VERSION");
					user.badgeNum = ji.optString("BADGE_NUM");
					user.cardNum = ji.optString("CARD_NUM");
					user.birthday = ji.optString("BIRTHDAY");
					user.custId = ji.optString("CUST_ID");
					user.muid = ji.optString("USER_ID");
					user.score = ji.optString("INTEGRAL");
					user.sex = ji.optString("SEX");
					user.realname = ji.optString("REALNAME");
					user.msgNum = ji.optString("MESSAGE_NUM");
					userList.add(user);
				}
			}
			ds.setList(userList);
		}
		return ds;
	}

}
