/*
 * Plain holder that LoginAccessor.login fills from the reply's result, ticket and description
 * strings.
 */
package com.welnelio.shareModule.entities;

/**
 * 用户中心登录返回结果
 */
public class LoginResult {
	public String result;
	public String ticket;
	public String description;
}
