/*
 * Groups the three parts of a restaurant detail response: the restaurant, a DataSet of its
 * comments, and a RestaurantExtendInfo. Unset parts stay null, and unlike RestaurantExtendInfo
 * this class is not Serializable.
 */
package com.welnelio.restaurant.entity;

/**
 * 餐厅详细信息数据条目
 *
 */
public class RestaurantDetailDataInfo {
	private RestaurantInfo res;				// 餐厅对象
	private DataSet<CommentInfo> commentDs;	// 评论集
	private RestaurantExtendInfo resExtend;	// 餐厅扩展信息对象
	
	public RestaurantInfo getRes() {
		return res;
	}
	public void setRes(RestaurantInfo res) {
		this.res = res;
	}
	public DataSet<CommentInfo> getCommentDs() {
		return commentDs;
	}
	public void setCommentDs(DataSet<CommentInfo> commentDs) {
		this.commentDs = commentDs;
	}
	public RestaurantExtendInfo getResExtend() {
		return resExtend;
	}
	public void setResExtend(RestaurantExtendInfo resExtend) {
		this.resExtend = resExtend;
	}
}
