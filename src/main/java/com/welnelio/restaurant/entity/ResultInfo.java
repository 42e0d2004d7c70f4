/*
 * Minimal status holder: a result code, a description and an extra extend value. All are Strings
 * that stay null until set.
 */
package com.welnelio.restaurant.entity;

public class ResultInfo {
	private String resultCode;
	private String description;
	private String extend;

	public String getResultCode() {
		return resultCode;
	}

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getExtend() {
		return extend;
	}

	public void setExtend(String extend) {
		this.extend = extend;
	}
}
