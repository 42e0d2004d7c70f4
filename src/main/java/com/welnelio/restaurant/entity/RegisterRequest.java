/*
 * Registration request payload exposed as public fields without accessors; every value, including
 * sex and certificate type, is a string.
 */
package com.welnelio.restaurant.entity;

/**
 * 注册请求实体bean
 *
 */
public class RegisterRequest {
	public String phone;
	public String regioncode;
	public String password;
	public String realName;
	public String certificateType;
	public String certificateCode;
	public String email;
	public String sex;
	public String checkMobileId;
}
