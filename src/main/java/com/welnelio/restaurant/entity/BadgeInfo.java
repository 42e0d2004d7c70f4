/*
 * Plain holder for a badge: id, image id, name, remark and time, all kept as strings with no
 * checks on set.
 */
package com.welnelio.restaurant.entity;

public class BadgeInfo {
	private String id;
	private String imageId;
	private String name;
	private String remark;
	/**
	 * The time is kept as an unparsed string.
	 */
	private String time;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
