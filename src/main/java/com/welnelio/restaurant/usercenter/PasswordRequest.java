/*
 * Input for setPassword, which sends every field except oldPassword.
 */
package com.welnelio.restaurant.usercenter;

public class PasswordRequest {
	public String setPwdType;// 设置密码类型
	public String phone; // 密码修改的手机号码
	public String oldPassword;// 原密码
	public String newPassword; // 新密码
	public String ticket;
}
