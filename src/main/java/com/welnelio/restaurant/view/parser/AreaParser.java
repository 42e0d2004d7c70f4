/*
 * Parses JSON response strings into DataSets of districts or cities. Both methods read the result
 * code and a required "description", and neither reads rowCount. They then map each object in the
 * "items" array onto a DistrictInfo or CityInfo. Null or empty input returns an empty DataSet, and
 * a missing "description" throws JSONException.
 */
package com.welnelio.restaurant.view.parser;

import com.welnelio.restaurant.view.comm.CityInfo;
import com.welnelio.restaurant.view.comm.DataSet;
import com.welnelio.restaurant.view.comm.DistrictInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AreaParser {

	public static DataSet<DistrictInfo> parseDistrictList(String result)
			throws JSONException {
		DataSet<DistrictInfo> ds = new DataSet<DistrictInfo>();
		if (result == null || result.equals("")) {
			return ds;
		}
		JSONObject jo = new JSONObject(result);
		ds.setResultCode(jo.optString("result"));
		ds.setDesc(jo.getString("description"));
		// When "items" is absent or is not an array, the DataSet is returned with no list set.
		if (jo.has("items")) {
			JSONArray ja = jo.optJSONArray("items");
			if (ja != null) {
				List<DistrictInfo> districtList = new ArrayList<DistrictInfo>();
				// Non-object entries are skipped. Every field uses optString, so a missing key
				// becomes "".
				for (int i = 0; i < ja.length(); i++) {
					JSONObject j = ja.optJSONObject(i);
					if (j != null) {
						DistrictInfo districtInfo = new DistrictInfo();
						districtInfo.setCityId(j.optString("cityId"));
						districtInfo
								.setDistrictCode(j.optString("districtCode"));
						districtInfo.setDistrictId(j.optString("districtId"));
						districtInfo
								.setDistrictName(j.optString("districtName"));
						districtList.add(districtInfo);
					}
				}
				ds.setList(districtList);
				return ds;
			}
		}
		return ds;
	}

	/**
	 * Follows the same steps as parseDistrictList but fills CityInfo. The city code, id, name,
	 * pinyin initial, frequency flag and province id are all kept as strings.
	 */
	public static DataSet<CityInfo> parseCityList(String result)
			throws JSONException {
		DataSet<CityInfo> ds = new DataSet<CityInfo>();
		if (result == null || result.equals("")) {
			return ds;
		}
		JSONObject jo = new JSONObject(result);
		ds.setResultCode(jo.optString("result"));
		ds.setDesc(jo.getString("description"));
		if (jo.has("items")) {
			JSONArray ja = jo.optJSONArray("items");
			if (ja != null) {
				List<CityInfo> cityList = new ArrayList<CityInfo>();
				for (int i = 0; i < ja.length(); i++) {
					JSONObject j = ja.optJSONObject(i);
					if (j != null) {
						CityInfo cityInfo = new CityInfo();
						cityInfo.setAreaCode(j.optString("areaCode"));
						cityInfo.setBusinessFlag(j.optString("businessFlag"));
						cityInfo.setCityCode(j.optString("cityCode"));
						cityInfo.setCityId(j.optString("cityId"));
						cityInfo.setCityName(j.optString("cityName"));
						cityInfo.setFirstPy(j.optString("firstPy"));
						cityInfo.setIsFrequent(j.optString("isFrequent"));
						cityInfo.setProvinceId(j.optString("provinceId"));
						cityList.add(cityInfo);
					}
				}
				ds.setList(cityList);
				return ds;
			}
		}
		return ds;
	}

}
