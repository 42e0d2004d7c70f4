/*
 * Holds an ad entry's data id and type, title, URL and a map of string parameters. All fields
 * start as null and nothing is checked when they are set.
 */
package com.welnelio.restaurant.entity;

import java.util.HashMap;

public class AdmobLocalInfo {
	private String dataId;
	private String dataType;
	private String title;
	private String url;
	/**
	 * Stored and returned by reference, so changes a caller makes to the map change this object.
	 */
	private HashMap<String, String> params;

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

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public HashMap<String, String> getParams() {
		return params;
	}

	public void setParams(HashMap<String, String> params) {
		this.params = params;
	}
}
