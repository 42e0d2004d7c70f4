/*
 * Converts a notification list reply into a DataSet of NotificationInfo. It reads result,
 * description and row count from the top level, and builds one entry for each object in the "item"
 * array.
 */
package com.welnelio.restaurant.parser;

import com.welnelio.restaurant.entity.DataSet;
import com.welnelio.restaurant.entity.NotificationInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationParser {
	/**
	 * 解析消息列表
	 * 
	 * @param json
	 * @return
	 * @throws JSONException
	 */
	public static DataSet<NotificationInfo> parseNotificationList(String json)
			throws JSONException {
		DataSet<NotificationInfo> ds = new DataSet<NotificationInfo>();
		// Null or empty input returns a DataSet with no fields set.
		if (json != null && !json.equals("")) {
			JSONObject jo = new JSONObject(json);
			ds.setResultCode(jo.optString("result"));
			ds.setDesc(jo.optString("description"));
			ds.setRowCount(jo.optInt("rowCount"));

			// Here the entries sit under "item" as an array, not under "rows"; without such an
			// array the list is never set. Entries that are not objects are skipped.
			if (jo.has("item")) {
				JSONArray ja = jo.optJSONArray("item");
				if (ja != null) {
					List<NotificationInfo> notiList = new ArrayList<NotificationInfo>();
					JSONObject j = null;
					for (int i = 0; i < ja.length(); i++) {
						j = ja.optJSONObject(i);
						if (j != null) {
							NotificationInfo nInfo = new NotificationInfo();
							nInfo.setDataId(j.optString("RELATION_ID"));
							// 消息类型
							nInfo.setDataType(j.optString("TYPE"));
							nInfo.setTitle(j.optString("TITLE"));
							// A missing PLAN_ID becomes 0.
							nInfo.setPlanId(j.optInt("PLAN_ID", 0));
							nInfo.setContent(j.optString("CONTENT"));
							// 通知栏URL
							nInfo.setUrl(j.optString("URL"));
							notiList.add(nInfo);
						}
					}
					ds.setList(notiList);
				}
			}
		}
		return ds;
	}
}
