/*
 * Bean for one promotion: id, title, short description, image id, start and end times, and full
 * content, all held as Strings.
 */
package com.welnelio.restaurant.entity;

public class PromotionInfo {
	private String promotionId;
	private String title;
	private String description;
	/**
	 * Holds an image id, not image data; turning it into a picture happens outside this class.
	 */
	private String imageId;
	/**
	 * Start and end are unparsed text, so checking that a promotion is running, or that start
	 * comes before end, means parsing them elsewhere.
	 */
	private String startTime;
	private String endTime;
	private String content;

	public String getPromotionId() {
		return promotionId;
	}

	public void setPromotionId(String promotionId) {
		this.promotionId = promotionId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
