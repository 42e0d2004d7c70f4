/*
 * Holds one review: taste, environment and service ratings, total score, text, average cost,
 * device number, creation time and restaurant name, all as strings.
 */
package com.welnelio.restaurant.entity;

public class CommentInfo {
	/**
	 * Scores and cost are unparsed text, and nothing here checks their range or format. Callers
	 * that turn them into numbers must handle empty or malformed values.
	 */
	private String taste;
	private String environment;
	private String service;
	private String totalScore;
	private String content;
	private String avgCost;
	private String deviceNo;
	private String createTime;
	private String restaurantName;

	public String getTaste() {
		return taste;
	}

	public void setTaste(String taste) {
		this.taste = taste;
	}

	public String getEnvironment() {
		return environment;
	}

	public void setEnvironment(String environment) {
		this.environment = environment;
	}

	public String getService() {
		return service;
	}

	public void setService(String service) {
		this.service = service;
	}

	public String getTotalScore() {
		return totalScore;
	}

	public void setTotalScore(String totalScore) {
		this.totalScore = totalScore;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAvgCost() {
		return avgCost;
	}

	public void setAvgCost(String avgCost) {
		this.avgCost = avgCost;
	}

	public String getDeviceNo() {
		return deviceNo;
	}

	public void setDeviceNo(String deviceNo) {
		this.deviceNo = deviceNo;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getRestaurantName() {
		return restaurantName;
	}

	public void setRestaurantName(String restaurantName) {
		this.restaurantName = restaurantName;
	}
}
