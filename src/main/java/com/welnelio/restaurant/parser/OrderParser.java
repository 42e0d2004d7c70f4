/*
 * Converts order replies into DataSet objects: a paged order list, one order's full detail, and
 * the ids returned after an order is added. All three methods return an empty DataSet for null or
 * empty input and read "result" and "description" from the top level. The list method reads
 * objects from "rows", and the other two read one "item" object. Besides the fields shown in the
 * list, the detail adds party size, customer name and phone, and the booking note.
 */
package com.welnelio.restaurant.parser;

import com.welnelio.restaurant.entity.DataSet;
import com.welnelio.restaurant.entity.OrderInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderParser {
	/**
	 * 解析订单列表
	 * 
	 * @param json
	 * @return
	 * @throws JSONException
	 */
	public static DataSet<OrderInfo> parseOrderList(String json)
			throws JSONException {
		DataSet<OrderInfo> ds = new DataSet<OrderInfo>();
		if (json != null && !json.equals("")) {
			JSONObject jo = new JSONObject(json);
			ds.setResultCode(jo.optString("result"));
			ds.setDesc(jo.optString("description"));
			ds.setRowCount(jo.optInt("rowCount"));

			// The list stays unset unless "rows" is a JSON array. Non-object entries are skipped,
			// and each missing field becomes "" through optString.
			if (jo.has("rows")) {
				JSONArray ja = jo.optJSONArray("rows");
				if (ja != null) {
					List<OrderInfo> orderList = new ArrayList<OrderInfo>();
					JSONObject j = null;
					for (int i = 0; i < ja.length(); i++) {
						j = ja.optJSONObject(i);
						if (j != null) {
							OrderInfo order = new OrderInfo();
							order.setOrderId(j.optString("orderId"));
							order.setRestaurantId(j.optString("restaurantId"));
							order.setCreateTime(j.optString("createTime"));
							order.setBookTime(j.optString("bookTime"));
							order.setOrderSource(j.optString("orderSource"));
							order.setOrderStatus(j.optString("orderStatus"));
							order.setRestaurantName(j.optString("restaurantName"));
							orderList.add(order);
						}
					}
					ds.setList(orderList);
				}
			}
		}
		return ds;
	}

	/**
	 * 解析订单详情
	 * 
	 * @param json
	 * @return
	 * @throws JSONException
	 */
	public static DataSet<OrderInfo> parseOrderDetail(String json)
			throws JSONException {
		DataSet<OrderInfo> ds = new DataSet<OrderInfo>();
		if (json != null && !json.equals("")) {
			JSONObject jo = new JSONObject(json);
			ds.setResultCode(jo.optString("result"));
			ds.setDesc(jo.optString("description"));

			// The list is set even when "item" is missing, so callers see an empty list rather
			// than none.
			List<OrderInfo> orderList = new ArrayList<OrderInfo>();
			if (jo.has("item")) {
				JSONObject ji = jo.optJSONObject("item");
				if (ji != null) {
					OrderInfo order = new OrderInfo();
					order.setOrderId(ji.optString("orderId"));
					order.setRestaurantId(ji.optString("restaurantId"));
					order.setCreateTime(ji.optString("createTime"));
					order.setBookTime(ji.optString("bookTime"));
					order.setOrderSource(ji.optString("orderSource"));
					order.setOrderStatus(ji.optString("orderStatus"));
					order.setRestaurantName(ji.optString("restaurantName"));
					// Party size is kept as the raw string, not parsed to a number.
					order.setBookPersonNum(ji.optString("bookPersonNum"));
					order.setCustName(ji.optString("custName"));
					order.setCustTel(ji.optString("custTel"));

					order.setNote(ji.optString("bookRequire"));
					orderList.add(order);
				}
			}
			ds.setList(orderList);
		}
		return ds;
	}

	/**
	 * 解析新增订单结果
	 * 
	 * @param json
	 * @return
	 * @throws JSONException
	 */
	public static DataSet<OrderInfo> parseOrderAddInfo(String json)
			throws JSONException {
		DataSet<OrderInfo> ds = new DataSet<OrderInfo>();
		if (json != null && !json.equals("")) {
			JSONObject jo = new JSONObject(json);
			ds.setResultCode(jo.optString("result"));
			// getString throws JSONException when "description" is absent, while the other two
			// methods fall back to "" through optString.
			ds.setDesc(jo.getString("description"));

			List<OrderInfo> resList = new ArrayList<OrderInfo>();
			if (jo.has("item")) {
				JSONObject ji = jo.optJSONObject("item");
				if (ji != null) {
					OrderInfo order = new OrderInfo();
					// Only the restaurant id and the new order id are read; other OrderInfo fields
					// stay unset.
					order.setRestaurantId(ji.optString("restaurantId"));
					order.setOrderId(ji.optString("orderId"));
					resList.add(order);
				}
			}
			ds.setList(resList);
		}
		return ds;
	}

}
