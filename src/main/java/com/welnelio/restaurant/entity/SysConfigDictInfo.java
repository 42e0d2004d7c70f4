/*
 * One key and value pair of a configuration dictionary, both Strings. Nothing here checks for
 * duplicate keys or null values.
 */
package com.welnelio.restaurant.entity;

public class SysConfigDictInfo {
	private String dictKey;
	private String dictValue;

	public String getDictKey() {
		return dictKey;
	}

	public void setDictKey(String dictKey) {
		this.dictKey = dictKey;
	}

	public String getDictValue() {
		return dictValue;
	}

	public void setDictValue(String dictValue) {
		this.dictValue = dictValue;
	}
}
