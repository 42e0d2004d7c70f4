/*
 * Title and message pair for one help entry, stored as plain Strings without checks.
 */
package com.welnelio.restaurant.entity;

public class HelpInfo {
	private String title;
	private String msg;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
