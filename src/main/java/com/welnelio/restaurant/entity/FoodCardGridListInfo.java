/*
 * Serializable wrapper around a list of FoodCardInfo entries; the setter keeps the given list
 * reference, and it stays null until set.
 */
package com.welnelio.restaurant.entity;

import java.io.Serializable;
import java.util.List;

public class FoodCardGridListInfo implements Serializable {
	private static final long serialVersionUID = 190799035387979055L;

	private List<FoodCardInfo> foodCardList;	// 好盘好卡信息列表

	public List<FoodCardInfo> getFoodCardList() {
		return foodCardList;
	}

	public void setFoodCardList(List<FoodCardInfo> foodCardList) {
		this.foodCardList = foodCardList;
	}
}
