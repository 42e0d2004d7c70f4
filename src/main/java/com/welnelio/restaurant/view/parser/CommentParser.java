/*
 * Parses a comment list response into a DataSet of CommentInfo, taking the result code, a required
 * "description", the row count, and one comment per object in "items". Null or empty input returns
 * an empty DataSet.
 */
package com.welnelio.restaurant.view.parser;

import com.welnelio.restaurant.view.comm.CommentInfo;
import com.welnelio.restaurant.view.comm.DataSet;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentParser {

	public static DataSet<CommentInfo> parseCommentList(String result)
			throws JSONException {
		DataSet<CommentInfo> ds = new DataSet<CommentInfo>();
		if (result == null || result.equals("")) {
			return ds;
		}
		JSONObject jo = new JSONObject(result);
		ds.setResultCode(jo.optString("result"));
		ds.setDesc(jo.getString("description"));
		// optInt yields 0 when rowCount is missing or not numeric.
		ds.setRowCount(jo.optInt("rowCount"));
		if (jo.has("items")) {
			JSONArray ja = jo.optJSONArray("items");
			if (ja != null) {
				List<CommentInfo> commentList = new ArrayList<CommentInfo>();
				// Non-object entries are skipped. The taste, environment and service scores are
				// kept as strings from optString.
				for (int i = 0; i < ja.length(); i++) {
					JSONObject j = ja.optJSONObject(i);
					if (j != null) {
						CommentInfo comment = new CommentInfo();
						comment.setTaste(j.optString("taste"));
						comment.setEnvironment(j.optString("environment"));
						comment.setService(j.optString("service"));
						comment.setContent(j.optString("content"));
						comment.setDeviceNo(j.optString("deviceNo"));
						comment.setCreateTime(j.optString("createTime"));
						commentList.add(comment);
					}
				}
				ds.setList(commentList);
				return ds;
			}
		}
		return ds;
	}

}
