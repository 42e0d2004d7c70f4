/*
 * Fields read from the setPassword reply, each through StringUtil.parseString.
 */
package com.welnelio.restaurant.usercenter;

public class PasswordResult {
	public String spid;
	public String result;
	public String muid;
	public String description;
}
