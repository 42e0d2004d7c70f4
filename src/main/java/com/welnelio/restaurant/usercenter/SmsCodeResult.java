/*
 * Filled by getSmsCode with result and description; spid stays unset there.
 */
package com.welnelio.restaurant.usercenter;

public class SmsCodeResult {
	public String spid;
	public String result;
	public String description;
}
