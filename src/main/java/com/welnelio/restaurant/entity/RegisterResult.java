/*
 * Registration response as public strings: result, description, muid and spid.
 */
package com.welnelio.restaurant.entity;

/**
 * 注册返回结果实体bean
 *
 */
public class RegisterResult {
	public String result;
	public String description;
	public String muid;
	public String spid;
}
