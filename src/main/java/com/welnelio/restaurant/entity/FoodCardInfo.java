/*
 * Serializable bean for one food card entry: its identity and name, location as text coordinates,
 * discount details, owning restaurant, display settings and a distance. It holds values only and
 * derives or checks nothing. Every field starts as null, false or 0 until a setter runs.
 */
package com.welnelio.restaurant.entity;

import java.io.Serializable;

public class FoodCardInfo implements Serializable {
	/**
	 * Fixed at 1L; keep it when changing fields if serialized copies made before the change must
	 * still be read back.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	/**
	 * Coordinates are kept as Strings, so any caller doing math must parse them and handle null or
	 * non-numeric text.
	 */
	private String gpsX;
	private String gpsY;
	private String discount;
	/**
	 * A primitive boolean, so it defaults to false and cannot show an unknown state; the bean
	 * getter is isFree rather than getFree.
	 */
	private boolean free;
	private String address;
	private String cuisineId;
	private String imageId;
	private String restaurantId;
	private String count;
	private String addStatus;
	private String userCardNo;
	private String discountInfo;
	private String phone;
	private String logoImageId;
	/**
	 * A String flag rather than a boolean, so callers compare text values and must allow for null.
	 */
	private String showLogoFlag;
	private String displayNo;
	private String provider;
	private String extend;
	/**
	 * An int, unlike the String coordinates. It defaults to 0 when never set, which looks the same
	 * as a real zero distance.
	 */
	private int distance;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGpsX() {
		return gpsX;
	}

	public void setGpsX(String gpsX) {
		this.gpsX = gpsX;
	}

	public String getGpsY() {
		return gpsY;
	}

	public void setGpsY(String gpsY) {
		this.gpsY = gpsY;
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public boolean isFree() {
		return free;
	}

	public void setFree(boolean free) {
		this.free = free;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCuisineId() {
		return cuisineId;
	}

	public void setCuisineId(String cuisineId) {
		this.cuisineId = cuisineId;
	}

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public String getRestaurantId() {
		return restaurantId;
	}

	public void setRestaurantId(String restaurantId) {
		this.restaurantId = restaurantId;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public void setAddStatus(String addStatus) {
		this.addStatus = addStatus;
	}

	public String getUserCardNo() {
		return userCardNo;
	}

	public void setUserCardNo(String userCardNo) {
		this.userCardNo = userCardNo;
	}

	public String getDiscountInfo() {
		return discountInfo;
	}

	public void setDiscountInfo(String discountInfo) {
		this.discountInfo = discountInfo;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setLogoImageId(String logoImageId) {
		this.logoImageId = logoImageId;
	}

	public String getShowLogoFlag() {
		return showLogoFlag;
	}

	public void setShowLogoFlag(String showLogoFlag) {
		this.showLogoFlag = showLogoFlag;
	}

	public String getDisplayNo() {
		return displayNo;
	}

	public void setDisplayNo(String displayNo) {
		this.displayNo = displayNo;
	}

	public String getProvider() {
		return provider;
	}

	public void setProvider(String provider) {
		this.provider = provider;
	}

	public String getExtend() {
		return extend;
	}

	public void setExtend(String extend) {
		this.extend = extend;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}
}
