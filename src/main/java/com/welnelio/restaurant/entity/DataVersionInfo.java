/*
 * Plain bean carrying the business-area data version and its update time as strings, nested inside
 * FirstDataInfo; unlike several sibling entities it is not Serializable.
 */
package com.welnelio.restaurant.entity;

/**
 * 数据信息实体
 *
 */
public class DataVersionInfo {
	private String businessAreaUpdateTime;
	private String businessAreaVersion;

	public String getBusinessAreaUpdateTime() {
		return businessAreaUpdateTime;
	}

	public void setBusinessAreaUpdateTime(String businessAreaUpdateTime) {
		this.businessAreaUpdateTime = businessAreaUpdateTime;
	}

	public String getBusinessAreaVersion() {
		return businessAreaVersion;
	}

	public void setBusinessAreaVersion(String businessAreaVersion) {
		this.businessAreaVersion = businessAreaVersion;
	}
}
