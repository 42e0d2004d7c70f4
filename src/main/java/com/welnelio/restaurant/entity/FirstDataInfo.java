/*
 * Aggregate of first-launch data. It holds first-level cuisines, config dictionary entries, a card
 * flag, several JSON payloads kept as raw strings, and a nested DataVersionInfo. It has no
 * behaviour beyond accessors and is not Serializable.
 */
package com.welnelio.restaurant.entity;

import java.util.List;

/**
 * 首次启动,网络更新
 *
 */
public class FirstDataInfo {
	private List<CuisineInfo> cuisineList;	// 一级菜系列表信息
	private List<SysConfigDictInfo> sysConfigDictList;
	/**
	 * Held as a string rather than a boolean, so checks compare against "1"; an unset field stays
	 * null.
	 */
	private String existCardFlag;		// 用户是否存在卡标志(0:不存在,1:存在)
	/**
	 * The JSON fields are stored unparsed and unvalidated, so null or malformed text only surfaces
	 * where a consumer parses it.
	 */
	private String hotCuisineJson;		// 热门菜系JSON字符串
	private String hotBusinessAreaJson;	// 热门商区和行政区JSON字符串
	private String admobLocalJson;		// 广告信息JSON字符串
	private String discountJson;		// 打折促销信息JSON字符串
	/**
	 * A separate object, so an absent version block leaves this null rather than an empty
	 * DataVersionInfo.
	 */
	private DataVersionInfo dataVersion;
	
	public List<CuisineInfo> getCuisineList() {
		return cuisineList;
	}
	public void setCuisineList(List<CuisineInfo> cuisineList) {
		this.cuisineList = cuisineList;
	}
	public List<SysConfigDictInfo> getSysConfigDictList() {
		return sysConfigDictList;
	}
	public void setSysConfigDictList(List<SysConfigDictInfo> sysConfigDictList) {
		this.sysConfigDictList = sysConfigDictList;
	}
	public String getExistCardFlag() {
		return existCardFlag;
	}
	public void setExistCardFlag(String existCardFlag) {
		this.existCardFlag = existCardFlag;
	}
	public String getHotCuisineJson() {
		return hotCuisineJson;
	}
	public void setHotCuisineJson(String hotCuisineJson) {
		this.hotCuisineJson = hotCuisineJson;
	}
	public String getHotBusinessAreaJson() {
		return hotBusinessAreaJson;
	}
	public void setHotBusinessAreaJson(String hotBusinessAreaJson) {
		this.hotBusinessAreaJson = hotBusinessAreaJson;
	}
	public String getAdmobLocalJson() {
		return admobLocalJson;
	}
	public void setAdmobLocalJson(String admobLocalJson) {
		this.admobLocalJson = admobLocalJson;
	}
	public String getDiscountJson() {
		return discountJson;
	}
	public void setDiscountJson(String discountJson) {
		this.discountJson = discountJson;
	}
	public DataVersionInfo getDataVersion() {
		return dataVersion;
	}
	public void setDataVersion(DataVersionInfo dataVersion) {
		this.dataVersion = dataVersion;
	}
}
