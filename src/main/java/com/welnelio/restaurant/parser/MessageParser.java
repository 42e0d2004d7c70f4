/*
 * Converts three kinds of message replies into DataSet objects: a paged list, one message's
 * detail, and the unread count. Each method returns an empty DataSet for null or empty input and
 * copies "result" and "description" from the top level. The detail and count methods wrap their
 * single "item" object in a one-element list.
 */
package com.welnelio.restaurant.parser;

import com.welnelio.restaurant.entity.DataSet;
import com.welnelio.restaurant.entity.MessageCountInfo;
import com.welnelio.restaurant.entity.MessageInfo;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageParser {
	/**
	 * 解析消息列表
	 * 
	 * @param json
	 * @return
	 * @throws JSONException
	 */
	public static DataSet<MessageInfo> parseMessageList(String json)
			throws JSONException {
		DataSet<MessageInfo> ds = new DataSet<MessageInfo>();
		// Null or "" skips parsing, so callers get a DataSet with nothing set rather than an
		// exception.
		if (json != null && !json.equals("")) {
			JSONObject jo = new JSONObject(json);
			ds.setResultCode(jo.optString("result"));
			ds.setDesc(jo.optString("description"));
			ds.setRowCount(jo.optInt("rowCount"));

			// The list is only set when "rows" holds a JSON array; a missing or non-array "rows"
			// leaves the DataSet's list as it was created. Entries that are not objects are
			// skipped, so the list can be shorter than the array.
			if (jo.has("rows")) {
				JSONArray ja = jo.optJSONArray("rows");
				if (ja != null) {
					List<MessageInfo> messageList = new ArrayList<MessageInfo>();
					JSONObject j = null;
					for (int i = 0; i < ja.length(); i++) {
						j = ja.optJSONObject(i);
						if (j != null) {
							MessageInfo cInfo = new MessageInfo();
							cInfo.setId(j.optString("ID"));
							cInfo.setStatus(j.optString("STATUS"));
							cInfo.setTitle(j.optString("TITLE"));
							cInfo.setContent(j.optString("CONTENT"));
							cInfo.setTime(j.optString("CREATE_TIME"));
							messageList.add(cInfo);
						}
					}
					ds.setList(messageList);
				}
			}
		}
		return ds;
	}

	/**
	 * 解析消息详情
	 * 
	 * @param json
	 * @return
	 * @throws JSONException
	 */
	public static DataSet<MessageInfo> parseMessageDetail(String json)
			throws JSONException {
		DataSet<MessageInfo> ds = new DataSet<MessageInfo>();
		if (json != null && !json.equals("")) {
			JSONObject jo = new JSONObject(json);
			ds.setResultCode(jo.optString("result"));
			// Unlike parseMessageList, this uses getString, which throws JSONException when
			// "description" is absent.
			ds.setDesc(jo.getString("description"));

			// This list is set even without a usable "item", so such a reply yields an empty list.
			List<MessageInfo> resList = new ArrayList<MessageInfo>();
			if (jo.has("item")) {
				JSONObject ji = jo.optJSONObject("item");
				if (ji != null) {
					MessageInfo msg = new MessageInfo();
					// URLDecoder turns percent escapes and '+' back into text; a malformed escape
					// throws IllegalArgumentException, which is not a JSONException.
					msg.setContent(URLDecoder.decode(ji.optString("CONTENT")));
					msg.setTitle(ji.optString("TITLE"));
					resList.add(msg);
				}
			}
			ds.setList(resList);
		}
		return ds;
	}

	/**
	 * 解析消息数
	 * 
	 * @param json
	 * @return
	 * @throws JSONException
	 */
	public static DataSet<MessageCountInfo> parseMessageCount(String json)
			throws JSONException {
		DataSet<MessageCountInfo> ds = new DataSet<MessageCountInfo>();
		if (json != null && !json.equals("")) {
			JSONObject jo = new JSONObject(json);
			ds.setResultCode(jo.optString("result"));
			ds.setDesc(jo.getString("description"));

			List<MessageCountInfo> resList = new ArrayList<MessageCountInfo>();
			if (jo.has("item")) {
				JSONObject ji = jo.optJSONObject("item");
				if (ji != null) {
					MessageCountInfo msg = new MessageCountInfo();
					// Missing or non-numeric counts become 0 through optInt.
					msg.setMaxUnreadId(ji.optInt("MAX_MESSAGE_ID"));
					msg.setUnreadNum(ji.optInt("UNREAD_NUM"));
					resList.add(msg);
				}
			}
			ds.setList(resList);
		}
		return ds;
	}
}
