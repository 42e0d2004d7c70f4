/*
 * Holds the status and description from the user-centre modify reply; changeUserInfo sets only
 * result and description.
 */
package com.welnelio.restaurant.usercenter;

public class ChangeUserResult {
	public String result;// 结果
	public String spidString;
	public String description;// 描述
}
