/*
 * Serializable bean for a resolved location: address text, city and province names and codes, an
 * area code, and latitude and longitude as doubles.
 */
package com.welnelio.restaurant.entity;

import java.io.Serializable;

public class LocationInfo implements Serializable {
	/**
	 * Fixed at 1L so serialized instances stay compatible across compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	private String address;
	private String cityName;
	private String cityCode;
	private String provinceName;
	private String provinceCode;
	private String areaCode;
	/**
	 * Doubles that default to 0.0, so an unset position reads as 0,0 rather than as missing.
	 * Callers cannot tell the two apart from these fields alone.
	 */
	private double latitude;
	private double longitude;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	public void setProvinceCode(String provinceCode) {
		this.provinceCode = provinceCode;
	}

	public String getAreaCode() {
		return areaCode;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
