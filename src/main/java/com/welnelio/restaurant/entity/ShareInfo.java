/*
 * Share-SMS parameters as public strings; the recipient name and phone may be left null.
 */
package com.welnelio.restaurant.entity;

public class ShareInfo {
	public String classid;				// 分享短信类型ID(int)
	public String senderPhonenum;	// 分享者手机号(string)
	public String userName;			// 被分享者名字(可选参)(string)
	public String userPhonenum;		// 被分享者手机号(可选参)(string)
}
