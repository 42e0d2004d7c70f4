/*
 * Shows one of the secondary ranking lists opened from the more tab of RankActivity. onCreate maps
 * the RankMoreTitle extra to a content type by its position in rank_more_title_items.
 * updateSearchParams and getDataSet then use that type to choose the request method, sort key, URL
 * and parser. Every row opens the restaurant detail screen.
 */
package com.welnelio.restaurant;

import android.content.Intent;
import android.os.Bundle;

import com.welnelio.restaurant.adapter.BaseAdapter;
import com.welnelio.restaurant.adapter.RestaurantAdapter;
import com.welnelio.restaurant.comm.CTApplication;
import com.welnelio.restaurant.entity.DataSet;
import com.welnelio.restaurant.entity.RestaurantInfo;
import com.welnelio.restaurant.parser.RestaurantParser;
import com.welnelio.restaurant.usercontrol.TitleControl;
import com.welnelio.restaurant.view.R;

import java.util.HashMap;
import java.util.List;

public class RankMoreActivity extends
		ScrollPageListActivity<RestaurantInfo> {

	private TitleControl mTc;
	private String mRankMoreTitle;

	/**
	 * Stays -1 when the title matches none of the first four array entries; that value takes the
	 * plain searchRestaurants path with no sort key.
	 */
	private int mContentType = -1;
	private final int CONTENT_TYPE_114_RECOMMEND = 0;
	private final int CONTENT_TYPE_CARD_POPULAR_MOST = 1;
	private final int CONTENT_TYPE_EXPENSIVE_MOST = 2;
	private final int CONTENT_TYPE_NEW = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.rank_more);

		mTc = (TitleControl) findViewById(R.id.tc);

		mRankMoreTitle = getIntent().getStringExtra("RankMoreTitle");

		// With no title extra, the title bar stays unset and no search starts. Index i of the
		// array maps to type i, so the array order must stay in step with the constants; for
		// example, the second entry gives CONTENT_TYPE_CARD_POPULAR_MOST.
		if (mRankMoreTitle != null) {
			mTc.setTitle(mRankMoreTitle);
			String[] rankMoreTitleArray = getResources().getStringArray(
					R.array.rank_more_title_items);
			if (mRankMoreTitle.equals(rankMoreTitleArray[0])) {
				mContentType = CONTENT_TYPE_114_RECOMMEND;
			} else if (mRankMoreTitle.equals(rankMoreTitleArray[1])) {
				mContentType = CONTENT_TYPE_CARD_POPULAR_MOST;
			} else if (mRankMoreTitle.equals(rankMoreTitleArray[2])) {
				mContentType = CONTENT_TYPE_EXPENSIVE_MOST;
			} else if (mRankMoreTitle.equals(rankMoreTitleArray[3])) {
				mContentType = CONTENT_TYPE_NEW;
			}
			startSearch(1);
		}

	}

	/**
	 * CONTENT_TYPE_114_RECOMMEND uses the getHotRestaurantByPage method at version 1.0. All other
	 * types use searchRestaurants at 1.1 with the list-item fields and one sort key set to "0",
	 * and the card type also sends foodCardFlag 1.
	 */
	@Override
	protected void updateSearchParams(HashMap<String, String> hashParams) {
		if (mContentType == CONTENT_TYPE_114_RECOMMEND) {
			hashParams.put("version", "1.0");
			hashParams.put("method", "getHotRestaurantByPage");
		} else {
			hashParams.put("version", "1.1");
			hashParams.put("method", "searchRestaurants");
			hashParams.put("resultFieldes",
					getString(R.string.restaurant_list_item_fields));
			if (mContentType == CONTENT_TYPE_CARD_POPULAR_MOST) {
				hashParams.put("orderByCardSearchCnt", "0");
				hashParams.put("foodCardFlag", "1");
			} else if (mContentType == CONTENT_TYPE_EXPENSIVE_MOST) {
				hashParams.put("orderByAvgCost", "0");
			} else if (mContentType == CONTENT_TYPE_NEW) {
				hashParams.put("orderByResCreateTime", "0");
			}
		}
		hashParams.put("cityId", ((CTApplication) getApplication())
				.getCurrentCityId());
	}

	@Override
	protected BaseAdapter<RestaurantInfo> getAdapter(
			List<RestaurantInfo> dataList) {
		return new RestaurantAdapter(mContext, dataList, 0);
	}

	/**
	 * Only CONTENT_TYPE_114_RECOMMEND has its own URL and parser; every other type, including -1,
	 * goes to restaurant_url and parseRestaurantList.
	 */
	@Override
	protected DataSet<RestaurantInfo> getDataSet(
			HashMap<String, String> hashParams) throws Exception {
		DataSet<RestaurantInfo> dataSet;
		if (mContentType == CONTENT_TYPE_114_RECOMMEND) {
			String url = getString(R.string.$114_recommand_rank_url);
			String result = mSendRequestJson.executeForString(url,
					hashParams);
			dataSet = RestaurantParser.parseRestaurant114RecommandList(result);
		} else {
			String url = getString(R.string.restaurant_url);
			String result = mSendRequestJson.executeForString(url,
					hashParams);
			dataSet = RestaurantParser.parseRestaurantList(result);
		}

		return dataSet;
	}

	@Override
	protected void onListItemClick(RestaurantInfo data) {
		Intent intent = new Intent(RankMoreActivity.this,
				RestaurantDetailActivity.class);
		intent.putExtra("RestaurantId", data.getRestaurantId());
		startActivity(intent);
	}

}
