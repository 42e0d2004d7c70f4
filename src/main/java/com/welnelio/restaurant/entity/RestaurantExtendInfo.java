/*
 * Serializable bean with extra restaurant data returned by the server: a favourite flag, an
 * assigned food card, a membership card number, discount text and a free-card boolean.
 */
package com.welnelio.restaurant.entity;

import java.io.Serializable;

/**
 * 服务器返回的餐厅扩展信息,
 */
public class RestaurantExtendInfo implements Serializable {
	private static final long serialVersionUID = -4277520485649871790L;
	
	private String addFavoriteFlag;	// 是否已收藏
	private String foodCardId;		// 指定的好盘好卡
	private String userCardNum;		// 会员卡号
	private String resDiscount;		// 折扣信息
	/**
	 * Because the field is named isCardFree, its accessors are isCardFree() and setCardFree().
	 * Bean-based tools therefore see a property called cardFree, while field-based ones see
	 * isCardFree. It defaults to false when unset.
	 */
	private boolean isCardFree;		// 对应好盘好卡是否支持免费,(true:支持免费,需密码)
	
	public String getAddFavoriteFlag() {
		return addFavoriteFlag;
	}

	public void setAddFavoriteFlag(String addFavoriteFlag) {
		this.addFavoriteFlag = addFavoriteFlag;
	}

	public String getFoodCardId() {
		return foodCardId;
	}

	public void setFoodCardId(String foodCardId) {
		this.foodCardId = foodCardId;
	}
	
	public String getUserCardNum() {
		return userCardNum;
	}

	public void setUserCardNum(String userCardNum) {
		this.userCardNum = userCardNum;
	}

	public String getResDiscount() {
		return resDiscount;
	}
	
	public void setResDiscount(String resDiscount) {
		this.resDiscount = resDiscount;
	}
	
	public boolean isCardFree() {
		return isCardFree;
	}

	public void setCardFree(boolean isCardFree) {
		this.isCardFree = isCardFree;
	}
}
