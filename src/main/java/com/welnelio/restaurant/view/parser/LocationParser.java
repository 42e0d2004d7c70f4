/*
 * Parses a location lookup response into a LocationInfo, or returns null unless "status" equals
 * "ok" in any letter case. A missing "status" throws JSONException. Missing text fields become ""
 * and missing coordinates become 0.0.
 */
package com.welnelio.restaurant.view.parser;

import com.welnelio.restaurant.view.comm.LocationInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationParser {

	public static LocationInfo parseLocation(String result)
			throws JSONException {
		LocationInfo locInfo = null;
		JSONObject obj = new JSONObject(result);
		if (obj == null) {
			return locInfo;
		}
		if (!"ok".equalsIgnoreCase(obj.getString("status"))) {
			return locInfo;
		}
		locInfo = new LocationInfo();
		locInfo.setAddress(obj.optString("address", ""));
		// The keys cross over. "AreaCode" fills the province code, "AreaName" the province name,
		// and "CityCode" fills the area code below.
		locInfo.setProvinceCode(obj.optString("AreaCode", ""));
		locInfo.setCityName(obj.optString("CityName", ""));
		locInfo.setProvinceName(obj.optString("AreaName", ""));
		locInfo.setAreaCode(obj.optString("CityCode", ""));
		// With no "lat" or "lng" in the response, both coordinates are 0.0.
		locInfo.setLatitude(obj.optDouble("lat", 0.0));
		locInfo.setLongitude(obj.optDouble("lng", 0.0));
		return locInfo;
	}

}
