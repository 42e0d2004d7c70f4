package com.welnelio.restaurant.entity;

import android.graphics.drawable.Drawable;

import com.mapabc.mapapi.core.GeoPoint;
import com.mapabc.mapapi.core.PoiItem;

/**
 * 餐厅扩展的PoiItem类
 *
 */
public class RestaurantPoiItem extends PoiItem {
	
	private int avgCost;// 餐厅平均消费
	private double star;// 星级
	private String opFlag;// 是否支持YP服务标志(0:不支持,1:支持)
	private String phone;// 联系电话

	/**
	 * 餐厅扩展信息PoiItem
	 * @param poiId
	 * @param point
	 * @param title
	 * @param image
	 * @param avgCost
	 * @param star
	 * @param opFlag
	 * @param phone
	 */
	public RestaurantPoiItem(String poiId, GeoPoint point, String title, Drawable image, int avgCost, double star, String opFlag, String phone) {
		// The snippet is always "", so these items show no snippet text.
		super(poiId, point, title, "");
		// Sets the marker field inherited from PoiItem, so each item can show its own icon.
		mMarker = image;
		this.avgCost = avgCost;
		this.star = star;
		// "1" means the service is supported; the popup then dials the service number instead of
		// the restaurant phone.
		this.opFlag = opFlag;
		this.phone = phone;
	}
	
	/**
	 * 返回平均消费
	 * @return
	 */
	public int getAvgCost() {
		return avgCost;
	}
	
	/**
	 * 返回餐厅星级
	 * @return
	 */
	public double getStar() {
		return star;
	}

	/**
	 * 返回是否支持YP服务标志
	 * @return
	 */
	public String getOpFlag() {
		return opFlag;
	}
	
	/**
	 * 返回联系电话
	 * @return
	 */
	public String getPhone() {
		return phone;
	}
}
