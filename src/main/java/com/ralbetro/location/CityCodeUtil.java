/*
 * Builds a colon-joined province and city code string from CommTools lookups, using the context
 * held in RalbetroLocation.ctx.
 */
package com.ralbetro.location;

import com.welnelio.restaurant.comm.CommTools;

class CityCodeUtil {

	/**
	 * "province:provinceCode:city:cityCode" with the codes of the app's city database, or "" when
	 * the city is not there.
	 */
	static String getProvinceCode(String provinceName, String cityName) {
		String cityCode = CommTools.getCityCode(RalbetroLocation.ctx, cityName);
		// An empty city code returns early, so the province lookup never runs.
		if (cityCode.equals("")) {
			return "";
		}
		return provinceName + ":"
				+ CommTools.getProvinceCode(RalbetroLocation.ctx, cityCode) + ":"
				+ cityName + ":" + cityCode;
	}
}
