/*
 * Serializable bean for one cuisine entry. It combines first-level cuisine fields with note,
 * province and sort values from the config dictionary, all as plain strings with getters and
 * setters.
 */
package com.welnelio.restaurant.entity;

import java.io.Serializable;

public class CuisineInfo implements Serializable {
	/**
	 * Copies serialized under a different ID are rejected on deserialization, so this literal must
	 * match whatever stored instances were written with.
	 */
	private static final long serialVersionUID = 2L;

	private String cuisineFirstId;	// 一级菜系ID(com_cuisine_first)
	private String cuisineFirstName;// 一级菜系名(com_cuisine_first)
	private String cuisineType;		// 二级菜系ID(com_cuisine)
	private String cuisineImageId;	// 菜系图标ID(com_cuisine_first)

	private String note;		// 说明(sys_configdict)
	private String provinceId;	// 所属省份(sys_configdict)
	/**
	 * Sort is held as text, so ordering by it directly puts "10" before "9"; numeric order needs
	 * the value parsed first.
	 */
	private String sort;		// 排列顺序(sys_configdict)

	public String getCuisineFirstId() {
		return cuisineFirstId;
	}

	public void setCuisineFirstId(String cuisineFirstId) {
		this.cuisineFirstId = cuisineFirstId;
	}

	public String getCuisineFirstName() {
		return cuisineFirstName;
	}

	public void setCuisineFirstName(String cuisineFirstName) {
		this.cuisineFirstName = cuisineFirstName;
	}

	public String getCuisineType() {
		return cuisineType;
	}

	public void setCuisineType(String cuisineType) {
		this.cuisineType = cuisineType;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getProvinceId() {
		return provinceId;
	}

	public void setProvinceId(String provinceId) {
		this.provinceId = provinceId;
	}

	public String getSort() {
		return sort;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public String getCuisineImageId() {
		return cuisineImageId;
	}

	public void setCuisineImageId(String cuisineImageId) {
		this.cuisineImageId = cuisineImageId;
	}
}
