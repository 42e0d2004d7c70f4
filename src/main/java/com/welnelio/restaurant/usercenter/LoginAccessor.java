/*
 * Static helpers that call the user-centre endpoints for login, SMS code, password setting and
 * profile change. Each builds nested maps and turns them into JSON with CommTools.getJSONObject.
 * The JSON is sent as one "req" parameter together with spid, version and schema. getMobileInfo
 * supplies the device block used by login and setPassword. login lets failures propagate, while
 * the other three print and swallow network and JSON errors. getSmsCode returns an object in every
 * case, and setPassword and changeUserInfo return null when the reply is missing or not JSON.
 */
package com.welnelio.restaurant.usercenter;

import android.content.Context;

import com.welnelio.restaurant.comm.LoginUtil;
import com.welnelio.restaurant.entity.DataSet;
import com.welnelio.restaurant.entity.UserInfo;
import com.welnelio.restaurant.http.SendRequest;
import com.welnelio.restaurant.parser.UserParser;
import com.welnelio.shareModule.comm.CommTools;
import com.welnelio.shareModule.comm.ResourceAccessor;
import com.welnelio.shareModule.http.HttpHelper;
import com.welnelio.statapi.PhoneUtil;
import com.welnelio.shareModule.utils.StringUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Accessor for login
 */
public class LoginAccessor {
	/**
	 * Unlike the other calls, the URL and request helper come from the caller, and "version" and
	 * "method" also go as top-level parameters beside "req". isneedmciptoken is fixed to "0".
	 * Request and parser exceptions reach the caller.
	 */
	public static DataSet<UserInfo> login(Context mContext, String loginname, String loginPwd, String isNeedTicket, SendRequest sendRequest, String url)
			throws Exception {
		HashMap<String, String> hashParams = new HashMap<String, String>();
		hashParams.put("version", "1.0");
		hashParams.put("method", "userLogin");
		HashMap<String, Object> reqMap = new HashMap<String, Object>();
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("authenname", loginname);
		registerMap.put("password", loginPwd);
		registerMap.put("isneedticket", isNeedTicket);
		registerMap.put("isneedmciptoken", "0");
		JSONObject registerInfo = CommTools.getJSONObject(registerMap);
		reqMap.put("authInfo", registerInfo);

		reqMap.put("mcip_MobileInfo", getMobileInfo(mContext));

		reqMap.put("spid", LoginUtil.getSpid(mContext));
		reqMap.put("version", "1.0");
		reqMap.put("schema", "userAuth");
		// The nested authInfo and mcip_MobileInfo objects end up embedded in this single JSON
		// string.
		String req = CommTools.getJSONObject(reqMap).toString();

		hashParams.put("req", req);
		String result = sendRequest.executeForString(url, hashParams);
		return UserParser.parseLoginUserInfo(result);
	}

	/**
	 * smsid is fixed to "1". The returned object is never null, but its fields stay null when no
	 * usable reply arrives.
	 */
	public static SmsCodeResult getSmsCode(Context context, String phone) {
		// get sms to verify new phonenumber

		SmsCodeResult smsCodeResult = new SmsCodeResult();

		HashMap<String, Object> reqMap = new HashMap<String, Object>();

		reqMap.put("spid", LoginUtil.getSpid(context));
		reqMap.put("phone", phone);
		reqMap.put("smsid", "1");
		reqMap.put("version", "1.0");
		reqMap.put("schema", "CreateSmsCode");

		String req = CommTools.getJSONObject(reqMap).toString();
		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put("req", req);
		maps.put("exportType", LoginUtil.exportType);
		// Endpoint is the user-centre base URL plus a path ending in "?", sent with the exportType
		// parameter.
		String url = ResourceAccessor.getUserCenterUrl(context)
				+ "createSmsCode.do?";
		String buffer = null;
		try {
			buffer = HttpHelper.doRequestForString(context, url,
					0, maps);

		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// A null or empty reply skips parsing; a JSONException is printed and leaves the fields
		// unset.
		if (buffer != null && !"".equals(buffer)) {
			try {
				JSONObject jsonObject = new JSONObject(buffer);
				String resultCode = StringUtil.parseString(jsonObject
						.optString("result"));
				// The description is read only when parseString yields a non-null result code.
				if (resultCode != null) {
					smsCodeResult.result = resultCode;
					smsCodeResult.description = StringUtil
							.parseString(jsonObject.optString("description"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return smsCodeResult;

	}

	/**
	 * Sends setPwdType, phone, ticket and newPassword; the request's oldPassword is not included.
	 */
	public static PasswordResult setPassword(Context context,
			PasswordRequest passwordRequest) {

		PasswordResult result = null;

		HashMap<String, Object> reqMap = new HashMap<String, Object>();

		// password info map
		HashMap<String, Object> pwdMap = new HashMap<String, Object>();
		pwdMap.put("setPwdType", passwordRequest.setPwdType);
		pwdMap.put("phone", passwordRequest.phone);
		pwdMap.put("ticket", passwordRequest.ticket);
		pwdMap.put("newPassword", passwordRequest.newPassword);
		JSONObject pwdInfo = CommTools.getJSONObject(pwdMap);
		reqMap.put("setPwdInfo", pwdInfo);

		// mobile info map
		reqMap.put("mcip_MobileInfo", getMobileInfo(context));
		reqMap.put("spid", LoginUtil.getSpid(context));
		reqMap.put("version", "1.0");
		reqMap.put("schema", "passinfo");

		HashMap<String, String> maps = new HashMap<String, String>();
		String req = CommTools.getJSONObject(reqMap).toString();
		maps.put("req", req);
		maps.put("exportType", LoginUtil.exportType);
		String url = ResourceAccessor.getUserCenterUrl(context)
				+ "setPassword.do?";
		String buffer = null;
		try {
			buffer = HttpHelper.doRequestForString(context, url,
					0, maps);

		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if (buffer != null && !"".equals(buffer)) {
			try {
				JSONObject jsonObject = new JSONObject(buffer);
				// Created only after the reply parses as JSON, so a null return means there was no
				// usable reply.
				result = new PasswordResult();
				result.spid = StringUtil.parseString(jsonObject
						.optString("spid"));
				result.result = StringUtil.parseString(jsonObject
						.optString("result"));
				result.muid = StringUtil.parseString(jsonObject
						.optString("muid"));
				result.description = StringUtil.parseString(jsonObject
						.optString("description"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return result;

	}

	/**
	 * Uses schema version "1.0.0" rather than "1.0" and sends no mobile-info block; only result
	 * and description are read back.
	 */
	public static ChangeUserResult changeUserInfo(Context context,
			UserInfo userInfo) {
		ChangeUserResult result = null;
		HashMap<String, Object> reqMap = new HashMap<String, Object>();
		// userinfo map
		HashMap<String, Object> userMap = new HashMap<String, Object>();
		// Each UserInfo field is copied into mcip_PersonalInfo as it stands, including null
		// values.
		userMap.put("muid", userInfo.muid);
		userMap.put("realname", userInfo.realname);
		userMap.put("certificatetype", userInfo.certificatetype);
		userMap.put("certificatecode", userInfo.certificatecode);
		userMap.put("sex", userInfo.sex);
		userMap.put("email", userInfo.email);
		userMap.put("nickname", userInfo.nickname);
		userMap.put("birthday", userInfo.birthday);
		JSONObject userInfo2 = CommTools.getJSONObject(userMap);
		reqMap.put("mcip_PersonalInfo", userInfo2);

		reqMap.put("spid", LoginUtil.getSpid(context));

		reqMap.put("version", "1.0.0");
		reqMap.put("schema", "usermodify");

		HashMap<String, String> maps = new HashMap<String, String>();
		String req = CommTools.getJSONObject(reqMap).toString();
		maps.put("req", req);
		maps.put("exportType", LoginUtil.exportType);
		String url = ResourceAccessor.getUserCenterUrl(context)
				+ "userModify.do?";
		System.out.println("======changeurl" + url.toString());
		String buffer = null;
		try {
			buffer = HttpHelper.doRequestForString(context, url,
					0, maps);

		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// A null or empty reply, or a JSONException, leaves the result null.
		if (buffer != null && !"".equals(buffer)) {
			try {
				JSONObject jsonObject = new JSONObject(buffer);
				result = new ChangeUserResult();
				result.result = StringUtil.parseString(jsonObject
						.optString("result"));
				result.description = StringUtil.parseString(jsonObject
						.optString("description"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;

	}

	/**
	 * The phone's info that the user centre requests send as mcip_MobileInfo.
	 */
	public static JSONObject getMobileInfo(Context context) {
		HashMap<String, Object> mobileMap = new HashMap<String, Object>();
		mobileMap.put("mdn", PhoneUtil.getMdn(context));
		mobileMap.put("imsi", PhoneUtil.getImsi(context));
		// meid comes from getEsn, the same value NotificationService sends as deviceId; osplatform
		// is always "android".
		mobileMap.put("meid", PhoneUtil.getEsn(context));
		mobileMap.put("osplatform", "android");
		mobileMap.put("model", PhoneUtil.getModel());
		return CommTools.getJSONObject(mobileMap);
	}

}
