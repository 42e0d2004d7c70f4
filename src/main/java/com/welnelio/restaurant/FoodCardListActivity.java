/*
 * Abstract list screen of food cards built on ScrollPageListActivity. FoodCardAdapter draws the
 * rows, and a tapped card opens FoodCardDetailActivity for a result. When that screen returns
 * RESULT_OK, the list is searched again.
 */
package com.welnelio.restaurant;

import android.content.Intent;

import com.welnelio.restaurant.adapter.BaseAdapter;
import com.welnelio.restaurant.adapter.FoodCardAdapter;
import com.welnelio.restaurant.comm.AddVip;
import com.welnelio.restaurant.entity.FoodCardInfo;
import com.welnelio.restaurant.usercontrol.TitleControl;

import java.util.List;

/**
 * 美食卡列表 基类
 */
public abstract class FoodCardListActivity extends ScrollPageListActivity<FoodCardInfo> {

	protected TitleControl mTc;

	@Override
	protected BaseAdapter<FoodCardInfo> getAdapter(List<FoodCardInfo> dataList) {
		return new FoodCardAdapter(mContext, dataList);
	}

	@Override
	protected void onListItemClick(FoodCardInfo dataObj) {
		Intent intent = new Intent(mContext, FoodCardDetailActivity.class);
		// The detail screen receives only the card id, under the key "foodCardId", not the card
		// object.
		intent.putExtra("foodCardId", dataObj.getId());
		startActivityForResult(intent, AddVip.FOOD_CARD_DETAIL_ID);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 美食卡添加或删除后刷新列表
		if (requestCode == AddVip.FOOD_CARD_DETAIL_ID && resultCode == RESULT_OK) {
			// Any other result code, or a different request code, leaves the list unchanged.
			startSearch(1);
		}
	}
}
