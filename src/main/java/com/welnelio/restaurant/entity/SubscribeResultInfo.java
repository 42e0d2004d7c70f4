/*
 * Result of a subscribe request: a status value in falg, two serial number strings and a message,
 * all stored as given.
 */
package com.welnelio.restaurant.entity;

public class SubscribeResultInfo {
	/**
	 * The accessors follow this spelling, so callers must use getFalg and setFalg.
	 */
	private String falg;
	private String sendMsgSN;
	private String sendNoSN;
	private String message;

	public String getFalg() {
		return falg;
	}

	public void setFalg(String falg) {
		this.falg = falg;
	}

	public String getSendMsgSN() {
		return sendMsgSN;
	}

	public void setSendMsgSN(String sendMsgSN) {
		this.sendMsgSN = sendMsgSN;
	}

	public String getSendNoSN() {
		return sendNoSN;
	}

	public void setSendNoSN(String sendNoSN) {
		this.sendNoSN = sendNoSN;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
