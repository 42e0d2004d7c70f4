/*
 * Search result list that adds a district filter to the cuisine and sort filters of its base
 * class. onCreate sets the layout, lets the base bind the shared controls, then loads the district
 * data and starts the page 1 search. When the search returns no data, the NODATA dialog built here
 * puts back whichever filter the user last changed. If a keyword was used with no other filters,
 * it offers to open CompanyAddActivity instead. The district id and a content type are added to
 * the Intent for the map screen.
 */
package com.welnelio.restaurant;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.welnelio.restaurant.comm.CommTools;
import com.welnelio.restaurant.comm.Constant;
import com.welnelio.restaurant.entity.DistrictInfo;
import com.welnelio.restaurant.view.R;

import java.util.HashMap;
import java.util.List;

/**
 * 搜索结果列表
 */
public class SearchResultActivity extends SearchRestaurantListActivity {

	private String[] mDistrictArray;// 区域名称集合
	private List<DistrictInfo> mDistrictList;// 区域类信息集合，用于获取区域对应的参数id
	private Button mBtnDistrict; // 按区域筛选 btn
	private int mCurrentDistrictIndex = 0;
	private int mPreDistrictIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before super.onCreate, because the base finds R.id.tc, btnCuisine
		// and btnPrice in it.
		setContentView(R.layout.search_result);
		super.onCreate(savedInstanceState);
		// 获取区域集合
		mDistrictList = CommTools.getDistrictList(this);

		mDistrictArray = CommTools.getDistrictArray(this);
		mBtnDistrict = (Button) findViewById(R.id.btnDistrict);
		mBtnDistrict.setText(mDistrictArray[mCurrentDistrictIndex]);
		mBtnDistrict.setOnClickListener(this);

		startSearch(1);
	}

	@Override
	protected void getIntentParams(Intent i) {
		// From a normal launch, the district comes as an index. From the map, it comes as an id
		// that is converted back to an index, and the keyword is read from "search_keyword"
		// because the base cleared it.
		if (!mIsFromMap) {
			mCurrentDistrictIndex = i.getIntExtra("districtIndex", 0);
		} else {
			mCurrentDistrictIndex = CommTools.getDistrictIndex(mContext,
					i.getStringExtra("district_id"));
			mCurrentKeyword = i.getStringExtra("search_keyword");
		}
	}

	/**
	 * 删除没有用的筛选条件的选中状态
	 */
	protected void setFilterPreInvalid() {
		// The keyword uses the string "-1" as its marker, because null is a valid previous keyword
		// (no keyword).
		mPreDistrictIndex = -1;
		mPreCuisineIndex = -1;
		mPrePriceIndex = -1;
		mPreKeyword = "-1";
	}

	@Override
	protected void updateSearchParams(HashMap<String, String> hashParams) {
		super.updateSearchParams(hashParams);
		// 行政区域
		if (mCurrentDistrictIndex > 0) {
			hashParams.put("districtId", mDistrictList
					.get(mCurrentDistrictIndex - 1).getDistrictId());
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case Constant.NODATA:
			// 删除了筛选条件后的点击确定后的执行内容
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					if (mPreDistrictIndex != -1) {
						mBtnDistrict
								.setText(mDistrictArray[mPreDistrictIndex]);
						mCurrentDistrictIndex = mPreDistrictIndex;
					}
					if (mPreCuisineIndex != -1) {
						mBtnCuisine.setText(mCuisineArray[mPreCuisineIndex]);
						mCurrentCuisineIndex = mPreCuisineIndex;
					}

					if (mPrePriceIndex != -1) {
						mBtnPrice.setText(mPriceArray[mPrePriceIndex]);
						mCurrentPriceIndex = mPrePriceIndex;
					}

					// A null previous keyword restores "no keyword" but leaves the title as it is.
					if( mPreKeyword == null ||  !mPreKeyword.equals("-1") ){
						if( mPreKeyword != null)
							mTc.setTitle("“"+ mPreKeyword +"”");
						mCurrentKeyword = mPreKeyword;
					}
					if (mLv != null)
						mLv.setVisibility(View.VISIBLE);
				}
			};
			// 有搜索关键字且无其他筛选条件时，提示添加商户
			if (mCurrentKeyword != null && !mCurrentKeyword.equals("")) {
				// The add-restaurant prompt appears only for a plain keyword search: district,
				// cuisine and sort all at index 0, and the page index at 0.
				if (mCurrentDistrictIndex == 0 && mCurrentCuisineIndex == 0
						&& mCurrentPriceIndex == 0 && mCurrentPageIndex == 0) {
					dialog = CommTools.createDialog(
							mContext,
							"亲，很遗憾，暂无符合查询条件的餐馆哦，欢迎添加！",
							R.drawable.wawa_sorry,
							"添加商户",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									startActivity(new Intent(mContext,
											CompanyAddActivity.class));

									if ((mPreKeyword == null || !mPreKeyword
											.equals("-1"))) {
										if (mPreKeyword != null)
											mTc.setTitle("“" + mPreKeyword
													+ "”");
										mCurrentKeyword = mPreKeyword;
									}
									if (mLv != null)
										mLv.setVisibility(View.VISIBLE);
								}
							}, "以后再说",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

									if ((mPreKeyword == null || !mPreKeyword
											.equals("-1"))) {
										if (mPreKeyword != null)
											mTc.setTitle("“" + mPreKeyword
													+ "”");
										mCurrentKeyword = mPreKeyword;
									}
									if (mLv != null)
										mLv.setVisibility(View.VISIBLE);
								}
							});
					// Not cancelable, so the user must press a button and the restore code in its
					// listener always runs.
					dialog.setCancelable(false);
				} else {
					// 删除了筛选条件后的提示
					dialog = CommTools.createDialog(mContext, "亲，很遗憾，暂时没有找到相关数据，我们会尽快添加！",
							R.drawable.wawa_sorry, "确定", listener);
					dialog.setCancelable(false);
				}
			} else {
				// 删除了筛选条件后的提示
				dialog = CommTools.createDialog(mContext, "亲，很遗憾，暂时没有找到相关数据，我们会尽快添加！",
						R.drawable.wawa_sorry, "确定", listener);
				dialog.setCancelable(false);
			}
			break;

		default:
			// Dialog ids other than NODATA are left to the parent class.
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnDistrict:
			if (mDistrictArray != null && mDistrictArray.length != 0) {
				if (mShowDialog) {// 防止Dialog 重复显示
					new AlertDialog.Builder(this)
							.setTitle("选择区域")
							.setSingleChoiceItems(
									mDistrictArray,
									mCurrentDistrictIndex,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											// Same pattern as the base filter dialogs: only the
											// district index is kept as restorable.
											if (whichButton != mCurrentDistrictIndex) {
												setFilterPreInvalid();
												mPreDistrictIndex = mCurrentDistrictIndex;
												mCurrentDistrictIndex = whichButton;
												mBtnDistrict
														.setText(mDistrictArray[whichButton]);
												startSearch(1);
											}

											dialog.dismiss();
										}
									}).show();
				}
			}
			break;
		default:
			super.onClick(v);
			break;

		}
	}

	@Override
	protected void setBundleExtra2Map(Intent intent) {
		// The district id is sent only when a specific district is chosen, and getIntentParams
		// reads it back as "district_id".
		intent.putExtra("content_type", RestaurantMapActivity.CONTENT_TYPE_SEARCH);
		if (mCurrentDistrictIndex > 0) {
			intent.putExtra("district_id",
					mDistrictList.get(mCurrentDistrictIndex - 1)
							.getDistrictId());
		}
	}
}
