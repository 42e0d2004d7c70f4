/*
 * Plain bean for one district: an id, a name, a code and the id of its city. All are Strings with
 * no validation, so unset fields stay null.
 */
package com.welnelio.restaurant.entity;

public class DistrictInfo {
	private String districtId;
	private String districtName;
	private String districtCode;
	/**
	 * Ties a district to a city only by this id value; nothing here resolves or checks it.
	 */
	private String cityId;

	public String getDistrictId() {
		return districtId;
	}

	public void setDistrictId(String districtId) {
		this.districtId = districtId;
	}

	public String getDistrictName() {
		return districtName;
	}

	public void setDistrictName(String districtName) {
		this.districtName = districtName;
	}

	public String getDistrictCode() {
		return districtCode;
	}

	public void setDistrictCode(String districtCode) {
		this.districtCode = districtCode;
	}

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}
}
