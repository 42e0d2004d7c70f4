/*
 * Generic result envelope that holds a status code, a description, a total count and a typed list.
 * It stores whatever callers set and checks none of it.
 */
package com.welnelio.restaurant.entity;

import java.util.List;

public class DataSet<T> {
	private String resultCode;	// 返回码("00":成功,"02":无数据)
	private String desc;		// 返回描述
	/**
	 * Kept apart from list, so it need not equal list.size().
	 */
	private int rowCount;		// 总记录数
	private List<T> list;		// 数据列表

	public String getResultCode() {
		return resultCode;
	}

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public int getRowCount() {
		return rowCount;
	}

	public void setRowCount(int rowCount) {
		this.rowCount = rowCount;
	}

	public List<T> getList() {
		return list;
	}

	public void setList(List<T> list) {
		this.list = list;
	}
}
