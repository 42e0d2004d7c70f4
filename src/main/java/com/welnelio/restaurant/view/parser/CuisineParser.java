/*
 * Parses two shapes of cuisine response into DataSets of CuisineInfo. Both methods read the result
 * code, a required "description" and the row count. They map the same six keys for each entry and
 * differ only in where the array sits: "cuisineFirst" for the full list and "items" for the hot
 * list. Null or empty input returns an empty DataSet.
 */
package com.welnelio.restaurant.view.parser;

import com.welnelio.restaurant.view.comm.CuisineInfo;
import com.welnelio.restaurant.view.comm.DataSet;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CuisineParser {

	public static DataSet<CuisineInfo> parseCuisineList(String result)
			throws JSONException {
		DataSet<CuisineInfo> ds = new DataSet<CuisineInfo>();
		if (result == null || result.equals("")) {
			return ds;
		}
		JSONObject jo = new JSONObject(result);

		ds.setResultCode(jo.optString("result"));
		ds.setDesc(jo.getString("description"));
		ds.setRowCount(jo.optInt("rowCount"));
		// The full list is read from "cuisineFirst". If that key is absent or not an array, no
		// list is set.
		if (jo.has("cuisineFirst")) {
			JSONArray ja = jo.optJSONArray("cuisineFirst");
			if (ja != null) {
				List<CuisineInfo> cuisineList = new ArrayList<CuisineInfo>();
				for (int i = 0; i < ja.length(); i++) {
					JSONObject j = ja.optJSONObject(i);
					if (j != null) {
						CuisineInfo cuisineInfo = new CuisineInfo();
						cuisineInfo.setCuisineFirstId(j
								.optString("cuisineFirstId"));
						cuisineInfo.setCuisineFirstName(j
								.optString("cuisineFirstName"));
						cuisineInfo.setCuisineType(j.optString("cuisineType"));
						cuisineInfo.setNote(j.optString("note"));
						cuisineInfo.setProvinceId(j.optString("provinceId"));
						// The sort value stays a string, so ordering by it is text order unless a
						// caller converts it.
						cuisineInfo.setSort(j.optString("sort"));
						cuisineList.add(cuisineInfo);
					}
				}
				ds.setList(cuisineList);
				return ds;
			}
		}
		return ds;
	}

	/**
	 * Same mapping as parseCuisineList, but the array is read from "items".
	 */
	public static DataSet<CuisineInfo> parseHotCuisineList(String result)
			throws JSONException {
		DataSet<CuisineInfo> ds = new DataSet<CuisineInfo>();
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
				List<CuisineInfo> cuisineList = new ArrayList<CuisineInfo>();
				// Non-object entries are skipped.
				for (int i = 0; i < ja.length(); i++) {
					JSONObject j = ja.optJSONObject(i);
					if (j != null) {
						CuisineInfo cuisineInfo = new CuisineInfo();
						cuisineInfo.setCuisineFirstId(j
								.optString("cuisineFirstId"));
						cuisineInfo.setCuisineFirstName(j
								.optString("cuisineFirstName"));
						cuisineInfo.setCuisineType(j.optString("cuisineType"));
						cuisineInfo.setNote(j.optString("note"));
						cuisineInfo.setProvinceId(j.optString("provinceId"));
						cuisineInfo.setSort(j.optString("sort"));
						cuisineList.add(cuisineInfo);
					}
				}
				ds.setList(cuisineList);
				return ds;
			}
		}
		return ds;
	}
}
