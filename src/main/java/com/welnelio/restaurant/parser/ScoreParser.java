/*
 * Parses point (INTEGRAL) records from two response kinds into DataSet<ScoreInfo>: a list of
 * individual entries, and a summary of period totals. Both use the nested rows layout in which the
 * first element of rows holds the record array. An empty rows array yields an empty list, and a
 * missing rows leaves the list unset.
 */
package com.welnelio.restaurant.parser;

import com.welnelio.restaurant.entity.DataSet;
import com.welnelio.restaurant.entity.ScoreInfo;
import com.welnelio.restaurant.entity.ScoreTotalInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScoreParser {

	/**
	 * 积分解析
	 * 
	 * @param json
	 * @return
	 * @throws JSONException
	 */
	public static DataSet<ScoreInfo> parseScoreList(String json)
			throws JSONException {
		DataSet<ScoreInfo> ds = new DataSet<ScoreInfo>();
		if (json != null && !json.equals("")) {
			JSONObject jo = new JSONObject(json);
			ds.setResultCode(jo.optString("result"));
			ds.setDesc(jo.optString("description"));
			// rowCount is read only by this method; parseScoreTotal leaves it unset.
			ds.setRowCount(jo.optInt("rowCount"));
			if (jo.has("rows")) {
				JSONArray ja = jo.optJSONArray("rows");
				if (ja != null && ja.length() > 0) {
					// The first element must itself be an array. For example, [[{..}]] becomes
					// [{..}].
					ja = (JSONArray) ja.get(0);
				}
				if (ja != null) {
					List<ScoreInfo> scoreList = new ArrayList<ScoreInfo>();
					for (int i = 0; i < ja.length(); i++) {
						JSONObject j = ja.optJSONObject(i);
						if (j != null) {
							ScoreInfo sInfo = new ScoreInfo();
							sInfo.setTime(j.optString("CREATE_TIME"));
							sInfo.setScore(j.optString("INTEGRAL"));
							sInfo.setType(j.optString("TYPE"));
							sInfo.setTypeName(j.optString("NAME"));
							scoreList.add(sInfo);
						}
					}
					ds.setList(scoreList);
				}
			}

		}
		return ds;
	}

	/**
	 * 积分汇总解析
	 * 
	 * @param json
	 * @return
	 * @throws JSONException
	 */
	public static DataSet<ScoreInfo> parseScoreTotal(String json)
			throws JSONException {
		DataSet<ScoreInfo> ds = new DataSet<ScoreInfo>();
		if (json != null && !json.equals("")) {
			JSONObject jo = new JSONObject(json);
			ds.setResultCode(jo.optString("result"));
			ds.setDesc(jo.optString("description"));
			if (jo.has("rows")) {
				JSONArray ja = jo.optJSONArray("rows");
				if (ja != null && ja.length() > 0) {
					ja = (JSONArray) ja.get(0);
				}
				if (ja != null) {
					List<ScoreInfo> scoreList = new ArrayList<ScoreInfo>();
					for (int i = 0; i < ja.length(); i++) {
						JSONObject j = ja.optJSONObject(i);
						if (j != null) {
							// optString returns an empty string for a missing RECORD_TYPE, so
							// equals never sees null and such rows are dropped. Only types 1 and 3
							// are kept: rows typed 1, 2 and 3 give a list of two.
							String type = j.optString("RECORD_TYPE");
							if (type.equals("1") || type.equals("3")) {
								// ScoreTotalInfo objects are stored in a List<ScoreInfo>, so
								// ScoreTotalInfo is a subtype of ScoreInfo. The type is stored as
								// the string that passed the filter.
								ScoreTotalInfo sInfo = new ScoreTotalInfo();
								sInfo.setStartTime(j.optString("STARTTIME"));
								sInfo.setEndTime(j.optString("ENDTIME"));
								sInfo.setScore(j.optString("INTEGRAL"));
								sInfo.setType(type);
								scoreList.add(sInfo);
							}

						}
					}
					ds.setList(scoreList);
				}
			}

		}
		return ds;
	}

}
