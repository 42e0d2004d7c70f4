/*
 * Holds a single message String for a food card notice; it starts null.
 */
package com.welnelio.restaurant.entity;

public class FoodCardNoticeInfo {
	private String message;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
