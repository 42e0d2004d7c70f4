/*
 * Bean for one table order: the restaurant reference and name, creation and booking times, source,
 * status, party size, customer contact details and a note. Every value is a String, including the
 * times and the person count, so callers handle any ordering, arithmetic or date work.
 */
package com.welnelio.restaurant.entity;

public class OrderInfo {
	private String orderId;
	private String restaurantId;
	private String restaurantName;
	/**
	 * Times are plain text; nothing here fixes a format or checks that the booking follows
	 * creation.
	 */
	private String createTime;
	private String bookTime;
	private String orderSource;
	private String orderStatus;
	/**
	 * A String, not a number; parse it before use and allow for null or non-numeric text.
	 */
	private String bookPersonNum;
	private String custName;
	private String custTel;
	private String note;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setRestaurantId(String restaurantId) {
		this.restaurantId = restaurantId;
	}

	public String getRestaurantName() {
		return restaurantName;
	}

	public void setRestaurantName(String restaurantName) {
		this.restaurantName = restaurantName;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getBookTime() {
		return bookTime;
	}

	public void setBookTime(String bookTime) {
		this.bookTime = bookTime;
	}

	public void setOrderSource(String orderSource) {
		this.orderSource = orderSource;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

	public String getBookPersonNum() {
		return bookPersonNum;
	}

	public void setBookPersonNum(String bookPersonNum) {
		this.bookPersonNum = bookPersonNum;
	}

	public String getCustName() {
		return custName;
	}

	public void setCustName(String custName) {
		this.custName = custName;
	}

	public String getCustTel() {
		return custTel;
	}

	public void setCustTel(String custTel) {
		this.custTel = custTel;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}
}
