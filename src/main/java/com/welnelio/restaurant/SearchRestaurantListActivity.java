/*
 * Base screen for restaurant lists that can be filtered by cuisine and by a sort option, built on
 * RestaurantListActivity. onCreate loads the cuisine list and sort labels and reads the keyword
 * from the Intent. When the screen is opened from the map screen, it instead restores the page
 * index, cuisine id and sort map, and then lets the subclass read its own extras through
 * getIntentParams. Each filter dialog keeps a current/previous index pair and restarts the search
 * at page 1. updateSearchParams turns the current indexes into request parameters, and
 * onRightClick packs the same state into an Intent for RestaurantMapActivity.
 */
package com.welnelio.restaurant;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.welnelio.restaurant.comm.CommTools;
import com.welnelio.restaurant.comm.Constant;
import com.welnelio.restaurant.entity.CuisineInfo;
import com.welnelio.restaurant.usercontrol.TitleControl;
import com.welnelio.restaurant.view.R;

import java.util.HashMap;
import java.util.List;

/**
 * 餐厅搜索结果，餐厅附近 列表基类
 * 
 */
public abstract class SearchRestaurantListActivity extends
		RestaurantListActivity implements View.OnClickListener,
		TitleControl.OnRightClickListener {

	protected Button mBtnCuisine;// 按菜系筛选 btn
	protected Button mBtnPrice;// 按价格筛选 btn
	protected TitleControl mTc;
	protected String[] mPriceArray;// 价格排序 数组
	protected String[] mCuisineArray;// 菜系名称数组
	protected String mCurrentKeyword;// 当前的搜索关键字
	/**
	 * Index 0 means no cuisine filter; any index n greater than 0 is sent as mCuisineList.get(n -
	 * 1), so the label array and the list must stay offset by one.
	 */
	protected int mCurrentCuisineIndex = 0;// 当前的菜系排序
	/**
	 * Index 0 adds no sort parameter; indexes 1 to 4 each add exactly one orderBy key in
	 * updateSearchParams and onRightClick.
	 */
	protected int mCurrentPriceIndex = 0;// 当前的价格排序

	/**
	 * The mPre fields hold the state before the latest filter change, so a no-data dialog can
	 * restore it; setFilterPreInvalid sets them to -1 or "-1" to mean "do not restore".
	 */
	protected String mPreKeyword;// 前当一次搜索的关键字
	protected int mPreCuisineIndex = 0;// 前当一次搜索的菜系排序
	protected int mPrePriceIndex = 0;// 前当一次搜索的价格排序

	/**
	 * Cleared in updateSearchParams, so only the first search after arriving from the map uses the
	 * restored page.
	 */
	protected boolean mIsFromMap = false;// 区分是否是从map 页面跳过来的
	private List<CuisineInfo> mCuisineList;// 菜系类信息集合，用于获取菜系对应的参数 id

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 获取菜系集合
		mCuisineList = CommTools.getCuisineList(this);
		mCuisineArray = CommTools.getCuisineArray(this);
		// 排序选项
		mPriceArray = getResources().getStringArray(R.array.sort_items);
		// 获取参数
		Intent i = getIntent();
		mCurrentKeyword = i.getStringExtra(Intent.EXTRA_TEXT);
		String source = i.getStringExtra("Source");

		// On the map return path the keyword is reset to null, and subclasses may set it again
		// from their own extra in getIntentParams.
		if (source != null && source.equals("RestaurantListMapActivity")) {
			mIsFromMap = true;
			mCurrentPageIndex = i.getIntExtra("page_index", 0);
			mCurrentCuisineIndex = CommTools.getCuisineIndex(mContext,
					i.getStringExtra("cuisine_id"));
			mCurrentPriceIndex = 0;

			@SuppressWarnings("unchecked")
			HashMap<String, String> sortParams = (HashMap<String, String>) i
					.getSerializableExtra("sort_params");
			// This reverses the key mapping in onRightClick. If several keys are present, the last
			// matching check wins, so a map with both orderBySearchCount and orderByOpFlag gives
			// index 3.
			if (sortParams != null && sortParams.size() > 0) {
				if (sortParams.containsKey("orderBySearchCount"))
					mCurrentPriceIndex = 1;
				if (sortParams.containsKey("orderByFoodCardFlag"))
					mCurrentPriceIndex = 2;
				if (sortParams.containsKey("orderByOpFlag"))
					mCurrentPriceIndex = 3;
				if (sortParams.containsKey("orderByIsTakeout"))
					mCurrentPriceIndex = 4;

			}
			mCurrentKeyword = null;
		}

		// Runs after mIsFromMap is set, so subclasses can branch on it, and before the buttons are
		// labelled from the indexes.
		getIntentParams(i);

		mTc = (TitleControl) findViewById(R.id.tc);
		mBtnCuisine = (Button) findViewById(R.id.btnCuisine);
		mBtnPrice = (Button) findViewById(R.id.btnPrice);

		// The indexes must be within the label arrays here, including the index that
		// getCuisineIndex returned from the map extras.
		mBtnCuisine.setText(mCuisineArray[mCurrentCuisineIndex]);
		mBtnPrice.setText(mPriceArray[mCurrentPriceIndex]);

		mTc.setOnRightClickListener(this);
		mBtnCuisine.setOnClickListener(this);
		mBtnPrice.setOnClickListener(this);
	}

	/**
	 * 删除没有用的筛选条件的选中状态
	 */
	protected abstract void setFilterPreInvalid();

	/**
	 * 
	 * 获取参数，
	 */
	protected abstract void getIntentParams(Intent i);

	/**
	 * While mIsFromMap is true, the requested page is ignored in favour of the page restored from
	 * the map screen.
	 */
	@Override
	protected void startSearch(int pageindex) {
		if (!mIsFromMap) {
			super.startSearch(pageindex);
		} else {
			super.startSearch(mCurrentPageIndex);
		}
	};

	@Override
	protected void updateSearchParams(HashMap<String, String> hashParams) {
		super.updateSearchParams(hashParams);
		// 搜索关键字
		if (mCurrentKeyword != null && !mCurrentKeyword.equals("")) {
			hashParams.put("keyWord", mCurrentKeyword);
		}
		// 菜系
		if (mCurrentCuisineIndex > 0) {
			hashParams.put("cuisineFirstId", mCuisineList.get(
					mCurrentCuisineIndex - 1).getCuisineFirstId());
		}
		// 价格排序参数
		if (mCurrentPriceIndex > 0) {
			// Each key is sent with the value "0"; the other sort keys are simply left out.
			switch (mCurrentPriceIndex) {
			case 1:// 按搜索量排序
				hashParams.put("orderBySearchCount", "0");
				break;
			case 2:// 按积分排序
				hashParams.put("orderByFoodCardFlag", "0");
				break;
			case 3:// 按营业状态排序
				hashParams.put("orderByOpFlag", "0");
				break;
			case 4:// 在线订餐
				hashParams.put("orderByIsTakeout", "0");
				break;

			}
		}

		// Coming back from the map at page n greater than 1, all pages up to n are fetched in one
		// request. For example, n = 3 sends pageSize 3 * PAGE_SIZE with pageIndex 1, so the list
		// shows everything that was loaded before.
		if (mIsFromMap) {
			if (mCurrentPageIndex > 1) {
				hashParams.put("pageSize", mCurrentPageIndex * Constant.PAGE_SIZE + "");
				hashParams.put("pageIndex", "1"); // 起始 Index 1
			}
			mIsFromMap = false;
		}

	}

	@Override
	protected void updateUI(int totalSize) {
		// 标题
		if (mCurrentKeyword != null && !mCurrentKeyword.equals("")) {
			mTc.setTitle("“" + mCurrentKeyword + "”");
		}
	}

	/**
	 * 给intent 添加 extra
	 * 
	 * @param intent
	 */
	protected void setBundleExtra2Map(Intent intent) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCuisine:
			if (mCuisineArray != null && mCuisineArray.length != 0) {
				// mShowDialog comes from the parent class and stops a second dialog from opening
				// over the first.
				if (mShowDialog) {// 防止Dialog 重复显示
					new AlertDialog.Builder(mContext)
							.setTitle("选择菜系")
							.setSingleChoiceItems(mCuisineArray,
									mCurrentCuisineIndex,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											// Picking the selected item again only closes the
											// dialog. Otherwise all previous values are marked
											// invalid first, and then only this filter's previous
											// index is recorded, so a no-data prompt can undo just
											// this change.
											if (whichButton != mCurrentCuisineIndex) {
												setFilterPreInvalid();
												mPreCuisineIndex = mCurrentCuisineIndex;
												mCurrentCuisineIndex = whichButton;
												mBtnCuisine
														.setText(mCuisineArray[whichButton]);
												startSearch(1);
											}

											dialog.dismiss();
										}
									}).show();
				}
			}
			break;
		case R.id.btnPrice:
			if (mShowDialog) {// 防止Dialog 重复显示
				new AlertDialog.Builder(mContext)
						.setTitle("选择排序方式")
						.setSingleChoiceItems(mPriceArray, mCurrentPriceIndex,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										// Same pattern as the cuisine dialog: only the sort index
										// is kept as restorable.
										if (which != mCurrentPriceIndex) {
											setFilterPreInvalid();
											mPrePriceIndex = mCurrentPriceIndex;
											mCurrentPriceIndex = which;
											mBtnPrice.setText(mPriceArray[which]);
											startSearch(1);
										}

										dialog.dismiss();
									}
								}).show();
			}
			break;

		}
	}

	/**
	 * 接收通过搜索返回的数据 不属于 父类的情况，
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			// A new keyword replaces the current one, keeps the old one in mPreKeyword and keeps
			// every other filter as it is.
			if (intent.getStringExtra(Intent.EXTRA_TEXT) != null) {
				mPreKeyword = mCurrentKeyword;
				mCurrentKeyword = intent.getStringExtra(Intent.EXTRA_TEXT);
				startSearch(1);
			}
		}
	}

	/**
	 * 显示地图模式
	 */
	@Override
	public void onRightClick(View v) {
		Intent intent = new Intent(mContext, RestaurantMapActivity.class);
		intent.putExtra("page_index", mCurrentPageIndex);
		intent.putExtra("search_keyword", mCurrentKeyword);
		if (mCurrentCuisineIndex > 0) {
			intent.putExtra("cuisine_id", mCuisineList.get(
					mCurrentCuisineIndex - 1).getCuisineFirstId());
		}

		if (mCurrentPriceIndex > 0) {
			// These are the same keys that onCreate reads back from "sort_params" when the map
			// screen returns here.
			HashMap<String, String> sortParams = new HashMap<String, String>();;
			switch (mCurrentPriceIndex) {
			case 1:// 按搜索量排序
				sortParams.put("orderBySearchCount", "0");
				break;
			case 2:// 按积分排序
				sortParams.put("orderByFoodCardFlag", "0");
				break;
			case 3:// 按营业状态排序
				sortParams.put("orderByOpFlag", "0");
				break;
			case 4:// 在线订餐
				sortParams.put("orderByIsTakeout", "0");
				break;
			}
			intent.putExtra("sort_params", sortParams);
		}
		setBundleExtra2Map(intent);

		// With FLAG_ACTIVITY_CLEAR_TOP, an existing map activity in the task is brought forward,
		// and the activities above it are closed.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
}
