/*
 * Bean for one local food item: id, name, introduction, image id and remark, plus the list of
 * RestaurantInfo entries linked to it.
 */
package com.welnelio.restaurant.view.comm;

import java.util.List;

/**
 * 本地美食信息
 *
 */
public class LocalFoodInfo {

	private String localFoodId;
	private String name;
	private String introduce;
	private String imageId;
	private String remark;
	/**
	 * Stores the list reference passed in without copying it; it stays null until set and may be
	 * empty.
	 */
	private List<RestaurantInfo> restaurantList;

	public String getLocalFoodId() {
		return localFoodId;
	}

	public void setLocalFoodId(String localFoodId) {
		this.localFoodId = localFoodId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public List<RestaurantInfo> getRestaurantList() {
		return restaurantList;
	}

	public void setRestaurantList(List<RestaurantInfo> restaurantList) {
		this.restaurantList = restaurantList;
	}
}
