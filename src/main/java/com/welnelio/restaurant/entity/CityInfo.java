/*
 * Serializable city record holding ids, codes, name, pinyin and first letter, province code and
 * id, GPS coordinates and area code, all as strings. Being Serializable lets it go into Intent
 * extras or object streams.
 */
package com.welnelio.restaurant.entity;

import java.io.Serializable;

public class CityInfo implements Serializable {
	/**
	 * A fixed serialVersionUID keeps older serialized copies readable while the fields stay
	 * compatible; changing it makes them unreadable.
	 */
	private static final long serialVersionUID = 1L;
	private String cityId;
	private String cityCode;
	private String cityName;
	private String firstPy;
	private String firstLetter;
	private String provinceCode;
	private String provinceId;
	/**
	 * The coordinates are text, so callers must parse them into doubles, for example before
	 * passing them to DistanceTwoPoint.calc.
	 */
	private String gpsX;
	private String gpsY;
	private String areaCode;

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getFirstPy() {
		return firstPy;
	}

	public void setFirstPy(String firstPy) {
		this.firstPy = firstPy;
	}

	public String getFirstLetter() {
		return firstLetter;
	}

	public void setFirstLetter(String firstLetter) {
		this.firstLetter = firstLetter;
	}

	public String getProvinceCode() {
		return provinceCode;
	}

	public void setProvinceCode(String provinceCode) {
		this.provinceCode = provinceCode;
	}

	public String getProvinceId() {
		return provinceId;
	}

	public void setProvinceId(String provinceId) {
		this.provinceId = provinceId;
	}

	public String getGpsX() {
		return gpsX;
	}

	public void setGpsX(String gpsX) {
		this.gpsX = gpsX;
	}

	public String getGpsY() {
		return gpsY;
	}

	public void setGpsY(String gpsY) {
		this.gpsY = gpsY;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}
}
