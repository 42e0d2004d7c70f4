/*
 * Holds a broadcast entry's id, title, start and end times, image id and period id, all as
 * strings.
 */
package com.welnelio.restaurant.entity;

public class BroadcastInfo {
	private String id;
	private String title;
	/**
	 * The start and end times are stored as given; nothing here parses them or checks that the
	 * start comes before the end.
	 */
	private String startTime;
	private String endTime;
	private String imageId;
	private String periodId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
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

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public String getPeriodId() {
		return periodId;
	}

	public void setPeriodId(String periodId) {
		this.periodId = periodId;
	}
}
