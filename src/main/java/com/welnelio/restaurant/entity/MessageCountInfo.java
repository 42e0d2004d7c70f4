/*
 * Message counters held as ints, so unset values read as 0 rather than null: the highest unread
 * message ID and the unread count.
 */
package com.welnelio.restaurant.entity;

public class MessageCountInfo {
	private int maxUnreadId;	// 消息最大ID
	private int unreadNum;		// 未读取的信息数
	
	public int getMaxUnreadId() {
		return maxUnreadId;
	}
	public void setMaxUnreadId(int maxUnreadId) {
		this.maxUnreadId = maxUnreadId;
	}
	public int getUnreadNum() {
		return unreadNum;
	}
	public void setUnreadNum(int unreadNum) {
		this.unreadNum = unreadNum;
	}
}
