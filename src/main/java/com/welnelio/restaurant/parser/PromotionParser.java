/*
 * Converts promotion replies into DataSet objects: a list of special offers and one offer's
 * detail. Both methods return an empty DataSet for null or empty input and take "result" from the
 * top level.
 */
package com.welnelio.restaurant.parser;

import com.welnelio.restaurant.entity.DataSet;
import com.welnelio.restaurant.entity.PromotionInfo;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromotionParser {
	/**
	 * 解析特价推荐列表
	 * 
	 * @param json
	 * @return
	 * @throws JSONException
	 */
	public static DataSet<PromotionInfo> parsePromotionList(String json)
			throws JSONException {
		DataSet<PromotionInfo> ds = new DataSet<PromotionInfo>();
		if (json != null && !json.equals("")) {
			JSONObject jo = new JSONObject(json);
			ds.setResultCode(jo.optString("result"));
			// This list reply's "description" is not read, so the DataSet's description stays
			// unset.
			ds.setRowCount(jo.optInt("rowCount"));

			if (jo.has("rows")) {
				JSONArray ja = jo.optJSONArray("rows");
				// The offers arrive wrapped in an outer array, so its first element replaces it:
				// [[o1,o2]] yields the entries o1 and o2. An empty outer array is looped over as
				// is and gives an empty list, and a first element that is not an array throws
				// ClassCastException.
				if (ja != null && ja.length() > 0)
					ja = (JSONArray) ja.get(0);

				if (ja != null) {
					List<PromotionInfo> proList = new ArrayList<PromotionInfo>();
					JSONObject j = null;
					for (int i = 0; i < ja.length(); i++) {
						j = ja.optJSONObject(i);
						if (j != null) {
							PromotionInfo pro = new PromotionInfo();
							pro.setTitle(j.optString("TITLE"));
							pro.setDescription(j.optString("DESCRIPTION"));
							pro.setImageId(j.optString("IMAGE_ID"));
							pro.setPromotionId(j.optString("ID"));
							pro.setStartTime(j.optString("START_DATE"));
							pro.setEndTime(j.optString("END_DATE"));
							proList.add(pro);
						}
					}
					ds.setList(proList);
				}
			}
		}
		return ds;
	}

	/**
	 * 解析特价推荐详情
	 * 
	 * @param json
	 * @return
	 * @throws JSONException
	 */
	public static DataSet<PromotionInfo> parsePromotionDetail(String json)
			throws JSONException {
		DataSet<PromotionInfo> ds = new DataSet<PromotionInfo>();
		if (json != null && !json.equals("")) {
			JSONObject jo = new JSONObject(json);
			ds.setResultCode(jo.optString("result"));
			// getString throws JSONException when "description" is absent.
			ds.setDesc(jo.getString("description"));

			List<PromotionInfo> proList = new ArrayList<PromotionInfo>();
			if (jo.has("item")) {
				JSONObject ji = jo.optJSONObject("item");
				if (ji != null) {
					PromotionInfo pro = new PromotionInfo();
					// The content is URL-decoded, so percent escapes and '+' become plain text; a
					// malformed escape throws IllegalArgumentException.
					pro.setContent(URLDecoder.decode(ji.optString("content")));
					pro.setTitle(ji.optString("title"));
					proList.add(pro);
				}
			}
			ds.setList(proList);
		}
		return ds;
	}

}
