/*
 * Builds user-centre requests inside one shared envelope and maps the JSON replies into result
 * objects. Each public call fills a map of fields, and request wraps that map under an info name
 * together with device info, spid, version and schema. request then serialises the envelope into a
 * "req" form field, posts it to the user-centre URL plus the action, and parses the body. login,
 * register and getUserInfo copy reply fields with optString, while the password and SMS calls
 * delegate to the restaurant package's LoginAccessor.
 */
package com.welnelio.shareModule.http;

import android.content.Context;

import com.welnelio.restaurant.comm.LoginUtil;
import com.welnelio.restaurant.entity.RegisterRequest;
import com.welnelio.restaurant.entity.RegisterResult;
import com.welnelio.restaurant.entity.UserInfo;
import com.welnelio.restaurant.usercenter.PasswordRequest;
import com.welnelio.restaurant.usercenter.PasswordResult;
import com.welnelio.shareModule.comm.CommTools;
import com.welnelio.shareModule.comm.ResourceAccessor;
import com.welnelio.shareModule.entities.LoginResult;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 用户中心的登录、注册、用户信息请求；请求失败或返回为空时返回null
 */
public class LoginAccessor {

	public static LoginResult login(Context context, String phone, String password) {
		HashMap<String, Object> authMap = new HashMap<String, Object>();
		authMap.put("authenname", phone);
		authMap.put("password", password);
		authMap.put("isneedticket", "1");
		authMap.put("isneedmciptoken", "0");
		// The second argument becomes the envelope's schema value, and the third is the key that
		// the auth map is nested under.
		JSONObject json = request(context, "userAuth.do?", "userAuth", "authInfo", authMap);
		if (json == null) {
			return null;
		}
		LoginResult result = new LoginResult();
		// optString gives "" for a missing key, so once a reply is parsed these fields are empty,
		// never null.
		result.result = json.optString("result");
		result.ticket = json.optString("ticket");
		result.description = json.optString("description");
		return result;
	}

	public static PasswordResult setPassword(Context context, PasswordRequest passwordRequest) {
		return com.welnelio.restaurant.usercenter.LoginAccessor.setPassword(context, passwordRequest);
	}

	public static RegisterResult register(Context context, RegisterRequest registerRequest) {
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("phone", registerRequest.phone);
		registerMap.put("checkMobileId", registerRequest.checkMobileId);
		registerMap.put("password", registerRequest.password);
		JSONObject json = request(context, "userRegistry.do?", "userregistry", "registerInfo", registerMap);
		if (json == null) {
			return null;
		}
		RegisterResult result = new RegisterResult();
		result.result = json.optString("result");
		result.description = json.optString("description");
		result.muid = json.optString("muid");
		result.spid = json.optString("spid");
		return result;
	}

	public static UserInfo getUserInfo(Context context, String muid) {
		HashMap<String, Object> userMap = new HashMap<String, Object>();
		userMap.put("muid", muid);
		JSONObject json = request(context, "getUserInfo.do?", "userinfo", "mcip_PersonalInfo", userMap);
		if (json == null) {
			return null;
		}
		UserInfo userInfo = new UserInfo();
		userInfo.result = json.optString("result");
		userInfo.description = json.optString("description");
		// muid is copied from the argument, not from the reply.
		userInfo.muid = muid;
		userInfo.realname = json.optString("realname");
		userInfo.nickname = json.optString("nickname");
		userInfo.sex = json.optString("sex");
		userInfo.email = json.optString("email");
		userInfo.birthday = json.optString("birthday");
		return userInfo;
	}

	/**
	 * 获取短信验证码，返回要提示给用户的内容
	 */
	public static String getSmsCode(Context context, String phone) {
		// Only the description field of the delegated reply is returned.
		return com.welnelio.restaurant.usercenter.LoginAccessor.getSmsCode(context, phone).description;
	}

	private static JSONObject request(Context context, String action, String schema,
			String infoName, HashMap<String, Object> infoMap) {
		HashMap<String, Object> reqMap = new HashMap<String, Object>();
		// The info map is converted to a JSONObject first, so it sits inside the envelope as an
		// object, not as a string.
		reqMap.put(infoName, CommTools.getJSONObject(infoMap));
		reqMap.put("mcip_MobileInfo",
				com.welnelio.restaurant.usercenter.LoginAccessor.getMobileInfo(context));
		reqMap.put("spid", LoginUtil.getSpid(context));
		reqMap.put("version", "1.0");
		reqMap.put("schema", schema);

		HashMap<String, String> maps = new HashMap<String, String>();
		// The whole envelope goes as a single JSON string in the "req" form field, next to
		// exportType.
		maps.put("req", CommTools.getJSONObject(reqMap).toString());
		maps.put("exportType", LoginUtil.exportType);
		try {
			String buffer = HttpHelper.doRequestForString(context,
					ResourceAccessor.getUserCenterUrl(context) + action, 0, maps);
			// An empty body and any exception, unparseable JSON included, both end in null.
			if (buffer != null && !"".equals(buffer)) {
				return new JSONObject(buffer);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
