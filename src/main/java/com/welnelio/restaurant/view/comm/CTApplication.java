/*
 * Keeps the current position, city, province and order type in memory for the whole application.
 * Each getter except getPosition reads its default SharedPreferences key the first time it finds a
 * null field, then returns the cached value. Setters other than setOrderType change memory only,
 * so the stored preference survives, and setting null makes the next get read from storage again.
 */
package com.welnelio.restaurant.view.comm;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class CTApplication extends com.welnelio.shareModule.comm.CTApplication {
	private LocationInfo position;
	private String currentCityName;
	private String currentCityCode;
	private String currentCityId;
	
	private String currentProvinceCode;
	private String currentProvinceId;
	
	private String orderType;

	public LocationInfo getPosition() {
		return position;
	}

	public void setPosition(LocationInfo position) {
		this.position = position;
	}

	/**
	 * @return the currentCityName
	 */
	public String getCurrentCityName() {
		// If the key is absent the result stays null, and the preference is read again on every
		// call until a value exists.
		if (currentCityName == null) {
			currentCityName = getPreference().getString("location_city", null);
		}
		return currentCityName;
	}

	/**
	 * @param currentCityName the currentCityName to set
	 */
	public void setCurrentCityName(String currentCityName) {
		this.currentCityName = currentCityName;
	}

	/**
	 * @return the currentCityCode
	 */
	public String getCurrentCityCode() {
		if (currentCityCode == null) {
			currentCityCode = getPreference().getString("location_citycode", null);
		}
		return currentCityCode;
	}

	/**
	 * @param currentCityCode the currentCityCode to set
	 */
	public void setCurrentCityCode(String currentCityCode) {
		this.currentCityCode = currentCityCode;
	}

	/**
	 * @return the currentProvinceCode
	 */
	public String getCurrentProvinceCode() {
		if(currentProvinceCode == null) {
			currentProvinceCode = getPreference().getString("location_provincecode", null);
		}
		return currentProvinceCode;
	}

	/**
	 * @param currentProvinceCode the currentProvinceCode to set
	 */
	public void setCurrentProvinceCode(String currentProvinceCode) {
		this.currentProvinceCode = currentProvinceCode;
	}

	/**
	 * @return the currentProvinceId
	 */
	public String getCurrentProvinceId() {
		if(currentProvinceId == null) {
			currentProvinceId = getPreference().getString("location_provinceid", null);
		}
		return currentProvinceId;
	}

	/**
	 * @param currentProvinceId the currentProvinceId to set
	 */
	public void setCurrentProvinceId(String currentProvinceId) {
		this.currentProvinceId = currentProvinceId;
	}

	/**
	 * @return the currentCityId
	 */
	public String getCurrentCityId() {
		if(currentCityId == null) {
			currentCityId = getPreference().getString("location_cityid", null);
		}
		return currentCityId;
	}

	/**
	 * @param currentCityId the currentCityId to set
	 */
	public void setCurrentCityId(String currentCityId) {
		this.currentCityId = currentCityId;
	}
	/**
	 * Default preferences for this application context, fetched on each call.
	 */
	private SharedPreferences getPreference() {		
		return PreferenceManager
				.getDefaultSharedPreferences(this);
	}

	/**
	 * @return the orderType
	 */
	public String getOrderType() {
		if(orderType == null) {
			// Falls back to "1" when no order type has been stored.
			orderType = getPreference().getString("tmp_order_type", "1");
		}
		return orderType;
	}

	/**
	 * @param orderType the orderType to set
	 */
	public void setOrderType(String orderType) {
		this.orderType = orderType;
		// Unlike the location setters, this also persists the value, and commit writes it
		// synchronously, so getOrderType returns it after a restart.
		getPreference().edit().putString("tmp_order_type", orderType).commit();
	}
}
