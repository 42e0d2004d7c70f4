/*
 * Reads the shared result and description fields of a JSON response into a ResultInfo. For two
 * response kinds it also copies one string from the item object into the extend field.
 */
package com.welnelio.restaurant.parser;

import com.welnelio.restaurant.entity.ResultInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultParser {

	/**
	 * 返回结果解析
	 * 
	 * @param json
	 * @return
	 * @throws JSONException
	 */
	public static ResultInfo parseResultInfo(String json)
			throws JSONException {
		ResultInfo rInfo = null;
		// Unlike the other parsers, the input is not checked first and goes straight to the
		// JSONObject constructor, so text that is not a JSON object surfaces as a JSONException.
		JSONObject j = new JSONObject(json);
		if (j != null) {
			rInfo = new ResultInfo();
			rInfo.setResultCode(j.optString("result"));
			rInfo.setDescription(j.optString("description"));
		}
		return rInfo;
	}
	
	/**
	 * 获取验证码返回结果解析
	 * 
	 * @param json
	 * @return
	 * @throws JSONException
	 */
	public static ResultInfo parseValidCodeResultInfo(String json)
			throws JSONException {
		ResultInfo rInfo = null;
		JSONObject j = new JSONObject(json);
		if (j != null) {
			rInfo = new ResultInfo();
			rInfo.setResultCode(j.optString("result"));
			rInfo.setDescription(j.optString("description"));
			if (j.has("item")) {
				JSONObject ji = j.optJSONObject("item");
				// extend stays unset when item is missing or is not an object. An item without
				// verificationCode gives an empty string.
				if (ji != null)
					rInfo.setExtend(ji.optString("verificationCode"));
			}
		}
		return rInfo;
	}

	/**
	 * 验证码结果解析
	 * 
	 * @param json
	 * @return
	 * @throws JSONException
	 */
	public static ResultInfo parseCheckAuthResultInfo(String json)
			throws JSONException {
		ResultInfo rInfo = null;
		JSONObject j = new JSONObject(json);
		if (j != null) {
			rInfo = new ResultInfo();
			rInfo.setResultCode(j.optString("result"));
			rInfo.setDescription(j.optString("description"));
			if (j.has("item")) {
				JSONObject ji = j.optJSONObject("item");
				if (ji != null) {
					// Follows the same rule with orderMsg: extend gets its value, or an empty
					// string when item lacks the key.
					rInfo.setExtend(ji.optString("orderMsg"));
				}
			}
		}
		return rInfo;
	}

}
