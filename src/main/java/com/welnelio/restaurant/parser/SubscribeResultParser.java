/*
 * Parses a send-result response. It takes result and description from the top level, and copies
 * the flag, serial-number and message fields of the item object into one SubscribeResultInfo, so
 * the list holds zero or one entry.
 */
package com.welnelio.restaurant.parser;

import com.welnelio.restaurant.entity.DataSet;
import com.welnelio.restaurant.entity.SubscribeResultInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送订阅短信返回信息解析
 * 
 */
public class SubscribeResultParser {

	public static DataSet<SubscribeResultInfo> parseSubscribeResult(String json)
			throws JSONException {
		DataSet<SubscribeResultInfo> ds = new DataSet<SubscribeResultInfo>();
		
		if (json != null && !json.equals("")) {
			JSONObject jo = new JSONObject(json);
			ds.setResultCode(jo.optString("result"));
			ds.setDesc(jo.optString("description"));

			List<SubscribeResultInfo> sList = new ArrayList<SubscribeResultInfo>();
			if (jo.has("item")) {
				JSONObject ji = jo.optJSONObject("item");
				if (ji != null) {
					SubscribeResultInfo sInfo = new SubscribeResultInfo();
					// The key falg must match the response exactly; for any other spelling,
					// optString gives an empty string.
					sInfo.setFalg(ji.optString("falg"));
					sInfo.setSendMsgSN(ji.optString("sendMsgSN"));
					sInfo.setSendNoSN(ji.optString("sendNoSN"));
					sInfo.setMessage(ji.optString("message"));
					sList.add(sInfo);
				}
			}
			ds.setList(sList);
		}

		return ds;
	}
}
