/*
 * Holds a business area's id, name and shortPy value; only id and name can be read back, and
 * BusinessAreaAdapter shows the name.
 */
package com.welnelio.restaurant.entity;

public class BusinessAreaInfo {
	private String id;
	private String name;
	private String shortPy;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setShortPy(String shortPy) {
		this.shortPy = shortPy;
	}
}
