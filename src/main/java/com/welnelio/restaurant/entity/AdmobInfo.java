/*
 * Plain holder for an ad's image id and for the id and type of the data it points to, all kept as
 * strings.
 */
package com.welnelio.restaurant.entity;

public class AdmobInfo {
	private String imageId;
	private String dataId;
	private String dataType;

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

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
}
