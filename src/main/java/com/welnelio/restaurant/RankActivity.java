/*
 * Shows restaurant ranking lists as four tabs over the shared paging list base, plus two buttons
 * that open other screens. mContentType holds the selected tab, and onClick sets it and restarts
 * the search. The base hooks updateSearchParams, getDataSet, getAdapter and onListItemClick each
 * branch on mContentType to pick the request method, URL, parser, adapter and click target. The
 * week-hot, popular and booking tabs fetch from the server. The more tab builds its rows locally
 * from a string array and sends each tapped title on to RankMoreActivity.
 */
package com.welnelio.restaurant;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.welnelio.restaurant.adapter.BaseAdapter;
import com.welnelio.restaurant.adapter.RankMoreTitleAdapter;
import com.welnelio.restaurant.adapter.RestaurantAdapter;
import com.welnelio.restaurant.comm.CTApplication;
import com.welnelio.restaurant.comm.CommTools;
import com.welnelio.restaurant.comm.Constant;
import com.welnelio.restaurant.entity.DataSet;
import com.welnelio.restaurant.entity.RestaurantInfo;
import com.welnelio.restaurant.parser.RestaurantParser;
import com.welnelio.restaurant.view.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RankActivity extends ScrollPageListActivity<RestaurantInfo>
		implements View.OnClickListener {

	private Button mBtnBroadcast;
	private Button mBtnPromotion;
	private Button mBtnPopularMost;
	private Button mBtnBookingMost;
	private Button mBtnWeekHot;
	private Button mBtnMore;

	/**
	 * Selected tab, starting at 0, the week-hot list. The onClick tab cases assign only the four
	 * constants below, so the final null branch of getDataSet is not reached.
	 */
	private int mContentType = 0;
	private final int CONTENT_TYPE_WEEK_HOT = 0;
	private final int CONTENT_TYPE_POPULAR_MOST = 1;
	private final int CONTENT_TYPE_BOOKING_MOST = 2;
	private final int CONTENT_TYPE_MORE = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.rank);

		mBtnBroadcast = (Button) findViewById(R.id.btnBroadcast);
		mBtnPromotion = (Button) findViewById(R.id.btnPromotion);
		mBtnPopularMost = (Button) findViewById(R.id.btnPopularMost);
		mBtnBookingMost = (Button) findViewById(R.id.btnBookingMost);
		mBtnWeekHot = (Button) findViewById(R.id.btnWeekHot);
		mBtnMore = (Button) findViewById(R.id.btnMore);

		mBtnBroadcast.setOnClickListener(this);
		mBtnPromotion.setOnClickListener(this);
		mBtnPopularMost.setOnClickListener(this);
		mBtnBookingMost.setOnClickListener(this);
		mBtnWeekHot.setOnClickListener(this);
		mBtnMore.setOnClickListener(this);

		// Loads the default week-hot list; no tab case has run yet, so mContentType is still 0.
		startSearch(1);
	}

	/**
	 * Fills the request map for the selected tab before each fetch. Each server tab sets its own
	 * version and method, and the popular tab also asks for the list-item fields sorted by
	 * orderBySearchCount. The more tab adds only cityId, since getDataSet makes no request for it.
	 */
	@Override
	protected void updateSearchParams(HashMap<String, String> hashParams) {
		if (mContentType == CONTENT_TYPE_POPULAR_MOST) {
			hashParams.put("version", "1.1");
			hashParams.put("method", "searchRestaurants");
			hashParams.put("resultFieldes",
					getString(R.string.restaurant_list_item_fields));
			hashParams.put("orderBySearchCount", "0");
		} else if (mContentType == CONTENT_TYPE_BOOKING_MOST) {
			hashParams.put("version", "1.0");
			hashParams.put("method", "getBookedSortList");
		} else if (mContentType == CONTENT_TYPE_WEEK_HOT) {
			hashParams.put("version", "1.0");
			hashParams.put("method", "getHotRestaurantByPage");
		}
		// Every tab sends the city id, read from the application object on each call rather than
		// cached here.
		hashParams.put("cityId", ((CTApplication) getApplication())
				.getCurrentCityId());
	}

	/**
	 * The more tab shows plain titles, so it needs RankMoreTitleAdapter; the three ranking tabs
	 * share RestaurantAdapter with item type 0.
	 */
	@Override
	protected BaseAdapter<RestaurantInfo> getAdapter(List<RestaurantInfo> dataList) {
		if (mContentType != CONTENT_TYPE_MORE) {
			return new RestaurantAdapter(mContext, dataList, 0);
		} else {
			return new RankMoreTitleAdapter(mContext, dataList);
		}
	}

	/**
	 * Runs the fetch for the current tab with the map built by updateSearchParams. Each server tab
	 * posts to its own URL resource and hands the raw string to a matching RestaurantParser
	 * method. Exceptions from the request or the parser propagate to the caller.
	 */
	@Override
	protected DataSet<RestaurantInfo> getDataSet(
			HashMap<String, String> hashParams) throws Exception {
		if (mContentType == CONTENT_TYPE_POPULAR_MOST) {
			String url = getString(R.string.restaurant_url);
			String result = mSendRequestJson.executeForString(url,
					hashParams);
			return RestaurantParser.parseRestaurantList(result);
		} else if (mContentType == CONTENT_TYPE_BOOKING_MOST) {
			String url = getString(R.string.order_rank_url);
			String result = mSendRequestJson.executeForString(url,
					hashParams);
			return RestaurantParser.parseRestaurantBookRankList(result);
		} else if (mContentType == CONTENT_TYPE_WEEK_HOT) {
			String url = getString(R.string.week_hot_rank_url);
			String result = mSendRequestJson.executeForString(url,
					hashParams);
			return RestaurantParser.parseRestaurantWeekHotList(result);
		} else if (mContentType == CONTENT_TYPE_MORE) {
			String[] moreRank = getResources().getStringArray(
					R.array.rank_more_title_items);
			DataSet<RestaurantInfo> ds = new DataSet<RestaurantInfo>();
			ds.setResultCode("00");
			List<RestaurantInfo> resList = new ArrayList<RestaurantInfo>();
			for (int i = 0; i < moreRank.length; i++) {
				RestaurantInfo res = new RestaurantInfo();
				res.setName(moreRank[i]);
				resList.add(res);
			}
			ds.setList(resList);
			ds.setRowCount(moreRank.length);
			return ds;
		} else {
			return null;
		}
	}

	/**
	 * Ranking rows open the restaurant detail screen by id. More-tab rows carry no id, so their
	 * name is sent instead, and RankMoreActivity matches it against the same string array.
	 */
	@Override
	protected void onListItemClick(RestaurantInfo data) {
		if (mContentType != CONTENT_TYPE_MORE) {
			Intent intent = new Intent(RankActivity.this,
					RestaurantDetailActivity.class);
			intent.putExtra("RestaurantId", data.getRestaurantId());
			startActivity(intent);
		} else {
			Intent intent = new Intent(RankActivity.this, RankMoreActivity.class);
			intent.putExtra("RankMoreTitle", data.getName());
			startActivity(intent);
		}
	}

	/**
	 * Only NODATA gets a custom dialog here: an apology image and message with a single confirm
	 * button and no click listener. Other ids fall back to the base class.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case Constant.NODATA:
			dialog = CommTools.createDialog(
					mContext,
					"亲，很遗憾，暂时没有找到相关数据，我们会尽快添加！",
					R.drawable.wawa_sorry, "确定", null);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * The broadcast and promotion buttons just open their screens and leave the tab and the list
	 * alone. Each tab case marks its own button with tab_press and white text and clears the other
	 * three with background 0 and the list-title color. It then sets mContentType before
	 * startSearch, so the hooks above read the new tab.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBroadcast:
			Intent intent = new Intent(mContext, BroadcastActivity.class);
			startActivity(intent);
			break;
		case R.id.btnPromotion:
			Intent promotion = new Intent(mContext, PromotionActivity.class);
			startActivity(promotion);
			break;
		case R.id.btnPopularMost:
			mBtnPopularMost.setBackgroundResource(R.drawable.tab_press);
			mBtnPopularMost.setTextColor(getResources().getColor(com.welnelio.shareModule.R.color.text_white));
			mBtnBookingMost.setBackgroundResource(0);
			mBtnBookingMost.setTextColor(getResources().getColor(R.color.text_res_list_title));
			mBtnWeekHot.setBackgroundResource(0);
			mBtnWeekHot.setTextColor(getResources().getColor(R.color.text_res_list_title));
			mBtnMore.setBackgroundResource(0);
			mBtnMore.setTextColor(getResources().getColor(R.color.text_res_list_title));
			mContentType = CONTENT_TYPE_POPULAR_MOST;
			startSearch(1);
			break;
		case R.id.btnBookingMost:
			mBtnPopularMost.setBackgroundResource(0);
			mBtnPopularMost.setTextColor(getResources().getColor(R.color.text_res_list_title));
			mBtnBookingMost.setBackgroundResource(R.drawable.tab_press);
			mBtnBookingMost.setTextColor(getResources().getColor(com.welnelio.shareModule.R.color.text_white));
			mBtnWeekHot.setBackgroundResource(0);
			mBtnWeekHot.setTextColor(getResources().getColor(R.color.text_res_list_title));
			mBtnMore.setBackgroundResource(0);
			mBtnMore.setTextColor(getResources().getColor(R.color.text_res_list_title));
			mContentType = CONTENT_TYPE_BOOKING_MOST;
			startSearch(1);
			break;
		case R.id.btnWeekHot:
			mBtnPopularMost.setBackgroundResource(0);
			mBtnPopularMost.setTextColor(getResources().getColor(R.color.text_res_list_title));
			mBtnBookingMost.setBackgroundResource(0);
			mBtnBookingMost.setTextColor(getResources().getColor(R.color.text_res_list_title));
			mBtnWeekHot.setBackgroundResource(R.drawable.tab_press);
			mBtnWeekHot.setTextColor(getResources().getColor(com.welnelio.shareModule.R.color.text_white));
			mBtnMore.setBackgroundResource(0);
			mBtnMore.setTextColor(getResources().getColor(R.color.text_res_list_title));
			mContentType = CONTENT_TYPE_WEEK_HOT;
			startSearch(1);
			break;
		case R.id.btnMore:
			mBtnPopularMost.setBackgroundResource(0);
			mBtnPopularMost.setTextColor(getResources().getColor(R.color.text_res_list_title));
			mBtnBookingMost.setBackgroundResource(0);
			mBtnBookingMost.setTextColor(getResources().getColor(R.color.text_res_list_title));
			mBtnWeekHot.setBackgroundResource(0);
			mBtnWeekHot.setTextColor(getResources().getColor(R.color.text_res_list_title));
			mBtnMore.setBackgroundResource(R.drawable.tab_press);
			mBtnMore.setTextColor(getResources().getColor(com.welnelio.shareModule.R.color.text_white));
			mContentType = CONTENT_TYPE_MORE;
			startSearch(1);
			break;
		default:
			break;
		}
	}
}
