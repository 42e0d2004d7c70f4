/*
 * Turns a JSON response string into a DataSet of AdmobInfo holding the result code, description,
 * row count and one entry per object in the "items" array. Null or empty input returns an empty
 * DataSet with nothing set. A missing "description" throws JSONException, while the other keys
 * fall back to optString and optInt defaults of "" and 0.
 */
package com.welnelio.restaurant.view.parser;

import com.welnelio.restaurant.view.comm.AdmobInfo;
import com.welnelio.restaurant.view.comm.DataSet;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdmobParser {

	public static DataSet<AdmobInfo> parseAdmobList(String result)
			throws JSONException {
		DataSet<AdmobInfo> ds = new DataSet<AdmobInfo>();
		if (result == null || result.equals("")) {
			return ds;
		}
		JSONObject jo = new JSONObject(result);
		ds.setResultCode(jo.optString("result"));
		ds.setDesc(jo.getString("description"));
		ds.setRowCount(jo.optInt("rowCount"));
		if (jo.has("items")) {
			JSONArray ja = jo.optJSONArray("items");
			if (ja != null) {
				List<AdmobInfo> admobList = new ArrayList<AdmobInfo>();
				// Entries that are not JSON objects are skipped, so the list can be shorter than
				// the array.
				for (int i = 0; i < ja.length(); i++) {
					JSONObject j = ja.optJSONObject(i);
					if (j != null) {
						AdmobInfo admob = new AdmobInfo();
						admob.setImageId(j.optString("imageId"));
						admob.setDataId(j.optString("dataId"));
						admob.setDataType(j.optString("dataType"));
						admobList.add(admob);
					}
				}
				// The list is set only when "items" is an array; otherwise the DataSet's list is
				// left untouched.
				ds.setList(admobList);
				return ds;
			}
		}
		return ds;
	}

}
