/*
 * Parses a coupon list response into the entity package's DataSet of CouponInfo. It reads the
 * result code, a required "description" and the row count, then maps each object in "items" onto a
 * coupon. JSON keys named for the restaurant fill the coupon's company fields, and couponId, title
 * and content fill its template id, template name and ticket info. Null or empty input returns an
 * empty DataSet.
 */
package com.welnelio.restaurant.view.parser;

import com.welnelio.restaurant.view.comm.CouponInfo;
import com.welnelio.restaurant.entity.DataSet;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponParser {

	public static DataSet<CouponInfo> parseCouponList(String result)
			throws JSONException {
		DataSet<CouponInfo> ds = new DataSet<CouponInfo>();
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
				List<CouponInfo> couponList = new ArrayList<CouponInfo>();
				for (int i = 0; i < ja.length(); i++) {
					JSONObject j = ja.optJSONObject(i);
					if (j != null) {
						CouponInfo couponInfo = new CouponInfo();
						couponInfo.setBusinessAreaName(j
								.optString("businessAreaName"));
						// The address comes from "restaurantAddress", not a company key. The id,
						// name and phone likewise come from the restaurant keys.
						couponInfo.setCompanyAddress(j
								.optString("restaurantAddress"));
						couponInfo.setCompanyId(j.optString("restaurantId"));
						couponInfo.setCompanyName(j.optString("restaurantName"));
						couponInfo.setCompanyTel(j.optString("restaurantTel"));
						couponInfo.setDistrictName(j.optString("districtName"));
						// The download count is the only numeric field; it comes from "downSum"
						// and falls back to 0.
						couponInfo.setDownloadCount(j.optInt("downSum"));
						couponInfo.setImageId(j.optString("imageId"));
						couponInfo.setTemplateId(j.optString("couponId"));
						couponInfo.setTemplateName(j.optString("title"));
						couponInfo.setTicketInfo(j.optString("content"));
						// The validity times stay as the raw strings from the response and are not
						// parsed.
						couponInfo.setValidBegTime(j.optString("beginTime"));
						couponInfo.setValidEndTime(j.optString("endTime"));
						couponInfo.setCuisineFirstName(j
								.optString("cuisineFirstName"));
						couponList.add(couponInfo);
					}
				}
				ds.setList(couponList);
				return ds;
			}
		}
		return ds;
	}
}
