/*
 * Bean for one notification: the id and type of the data it refers to, a title, content, a URL and
 * a numeric plan id.
 */
package com.welnelio.restaurant.entity;

public class NotificationInfo {
	private String dataId;
	private String dataType;
	private String title;
	/**
	 * The only int field; it defaults to 0 when never set, while the String fields default to
	 * null.
	 */
	private int planId;
	private String content;
	private String url;

	public String getDataId() {
		return dataId;
	}

	public void setDataId(String dataId) {
		this.dataId = dataId;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getPlanId() {
		return planId;
	}

	public void setPlanId(int planId) {
		this.planId = planId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
