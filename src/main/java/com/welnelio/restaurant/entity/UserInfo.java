/*
 * Serializable holder for the logged-in user. It starts with the same result, description, muid
 * and spid fields as RegisterResult, followed by profile fields, all public strings.
 */
package com.welnelio.restaurant.entity;

import java.io.Serializable;

/**
 * 保存登录用户信息实体bean
 *
 */
public class UserInfo implements Serializable{
	/**
	 * Stored instances deserialize only while this explicit ID stays unchanged.
	 */
	private static final long serialVersionUID = -791451212763389425L;
	
	public String result;
	public String description;
	public String muid;
	public String spid;
	
	public String custId;		// 用户ID
	public String realname;		// 真实姓名
	public String nickname;		// 呢称
	public String phone;		// 当前用户手机号
	public String score;		// 当前积分
	public String msgNum;		// 消息数目("3/3",格式为:新消息/未读取消息数)
	public String regioncode;	// 手机归属地编码
	public String certificatetype;		// 证件类型(1:身份证,2:护照,3:军官证,4:其他)
	public String ticket;
	
	public String cardNum;// 会员卡号(免费用户为空)
	public String povinceid;// 省ID
	public String areaid;// 地市ID
	public String sex;// 性别(0:女,1:男)
	public String email;// 邮箱
	public String birthday;// 生日
	public String certificatecode;// 证件号码
	public String badgeNum;
	public String faceVersion;
	public String faceImgId;
	public String username;// 用户名
}
