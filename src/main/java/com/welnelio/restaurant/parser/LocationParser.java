/*
 * Builds a LocationInfo from a location JSON reply when its status is "ok" (case ignored), and
 * returns null for any other status.
 */
package com.welnelio.restaurant.parser;

import android.content.Context;

import com.welnelio.restaurant.comm.CommTools;
import com.welnelio.restaurant.entity.LocationInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationParser {
	/**
	 * 解析当前位置参数
	 * 
	 * @param json
	 * @return
	 * @throws JSONException
	 */
	public static LocationInfo parseLocation(Context context, String json)
			throws JSONException {
		LocationInfo locInfo = null;
		JSONObject jo = new JSONObject(json);
		// A reply without a "status" key makes getString throw JSONException instead of returning
		// null.
		if (jo != null && "ok".equalsIgnoreCase(jo.getString("status"))) {
			locInfo = new LocationInfo();
			locInfo.setAddress(jo.optString("address", ""));
			locInfo.setCityName(jo.optString("CityName", ""));
			locInfo.setProvinceName(jo.optString("AreaName", ""));
			locInfo.setLatitude(jo.optDouble("lat", 0));
			locInfo.setLongitude(jo.optDouble("lng", 0));
			// The city code is looked up from the parsed city name, and the province code is
			// looked up from that city code, so these two steps must stay in this order.
			locInfo.setCityCode(CommTools.getCityCode(context,
					locInfo.getCityName()));
			locInfo.setProvinceCode(CommTools.getProvinceCode(context,
					locInfo.getCityCode()));
		}
		return locInfo;
	}
}
