/*
 * Restaurant search list that adds a business-area picker to the inherited cuisine, price and
 * keyword filters. onCreate loads the area entities and display names, labels the picker button
 * and searches page 1. Each new area choice records the old index before searching again, and
 * updateSearchParams adds the chosen area's id to the request. When a search finds nothing, the
 * no-data dialog rolls the filters back to the recorded values.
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
import com.welnelio.restaurant.entity.BusinessAreaInfo;
import com.welnelio.restaurant.view.R;

import java.util.HashMap;
import java.util.List;

public class BusinessAreaActivity extends SearchRestaurantListActivity{
	
	/**
	 * Index into mBusinessAreaArray; index 0 adds no area filter, and index i > 0 maps to
	 * mBusinessAreaList.get(i-1), e.g. 3 selects list element 2.
	 */
	private int mCurrentBusinessAreaIndex = 0;
	// 存储上一次商区的索引
	private int mPreBusinessAreaIndex = 0;
	
	private Button mBtnBusinessArea;
	private List<BusinessAreaInfo> mBusinessAreaList;
	private String[] mBusinessAreaArray;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the superclass's setup runs with this layout
		// already in place.
		setContentView(R.layout.business_area);
		super.onCreate(savedInstanceState);
		mBusinessAreaList = CommTools.getBusinessAreaList(mContext);
		mBusinessAreaArray = CommTools.getBusinessAreaArray(mContext);
		
		mBtnBusinessArea = (Button)findViewById(R.id.btnBusinessArea);
		mBtnBusinessArea.setText(mBusinessAreaArray[mCurrentBusinessAreaIndex]);
		mBtnBusinessArea.setOnClickListener(this);
		if(mCurrentKeyword != null &&  !mCurrentKeyword.equals("")){
			mTc.setTitle("”"+mCurrentKeyword+"“");
		}
		startSearch(1);

	}
	
	@Override
	protected void getIntentParams(Intent i) {
		// A caller from the map passes an area id rather than an index, so CommTools converts it
		// back to an array index.
		if(!mIsFromMap){
			mCurrentBusinessAreaIndex = i
					.getIntExtra("businessAreaIndex", 0);
		} else {
			mCurrentBusinessAreaIndex = CommTools.getBusinessAreaIndex(mContext, i
					.getStringExtra("business_area_id"));
		}
	}
	
	@Override
	protected void setFilterPreInvalid() {
		// -1, and "-1" for the keyword, mark a previous value as unchanged, so the no-data dialog
		// restores only the filter that was just altered.
		mPreBusinessAreaIndex = -1;
		mPreCuisineIndex = -1;
		mPrePriceIndex = -1;
		mPreKeyword = "-1";
	}
	
	@Override
	protected void updateSearchParams(HashMap<String, String> hashParams) {
		super.updateSearchParams(hashParams);
		// Only a specific area adds prodBusinessAreaId; index 0 leaves the request unfiltered by
		// area.
		if(mCurrentBusinessAreaIndex > 0){
			hashParams.put("prodBusinessAreaId", mBusinessAreaList.get(mCurrentBusinessAreaIndex-1).getId());
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case Constant.NODATA:
			// 搜索到0条数据，还原到上一时刻的状态
			if (mCurrentKeyword == null || mCurrentKeyword.equals("")
					|| 
					(
					mCurrentBusinessAreaIndex != 0 || mCurrentCuisineIndex != 0
					|| mCurrentPriceIndex != 0 || mCurrentPageIndex != 0)) {
				dialog = CommTools.createDialog(mContext,
						"亲，很遗憾，暂时没有找到相关数据，我们会尽快添加！",
						R.drawable.wawa_sorry, "确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Each filter whose previous value was recorded gets its button
								// label and current index reset, so the next search uses the last
								// state that returned data.
								if(mPreBusinessAreaIndex != -1){
									mBtnBusinessArea.setText(mBusinessAreaArray[mPreBusinessAreaIndex]);
									mCurrentBusinessAreaIndex = mPreBusinessAreaIndex;
								}
								if(mPreCuisineIndex != -1){
									mBtnCuisine.setText(mCuisineArray[mPreCuisineIndex]);
									mCurrentCuisineIndex = mPreCuisineIndex;
								}
								if(mPrePriceIndex != -1){
									mBtnPrice.setText(mPriceArray[mPrePriceIndex]);
									mCurrentPriceIndex = mPrePriceIndex;
								}
								// A null previous keyword is also restored, clearing the current
								// keyword, but the title is left unchanged because there is no
								// text to show.
								if(mPreKeyword == null || !mPreKeyword.equals("-1")){
									if(mPreKeyword != null){
										mTc.setTitle("”"+mPreKeyword+"“");
									}
									mCurrentKeyword = mPreKeyword;
								}
								if(mLv != null) {
									mLv.setVisibility(View.VISIBLE);
								}
							}
						});
				dialog.setCancelable(false);
			}else{
				dialog = CommTools.createDialog(mContext,
						"亲，很遗憾，暂无符合查询条件的餐馆哦，欢迎添加！", R.drawable.wawa_sorry,
						"添加商户", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								startActivity(new Intent(mContext, 
										CompanyAddActivity.class));
								if(mPreKeyword == null || !mPreKeyword.equals("-1")){
									if(mPreKeyword != null){
										mTc.setTitle("”"+mPreKeyword+"“");
									}
									mCurrentKeyword = mPreKeyword;
								}
								if(mLv != null) {
									mLv.setVisibility(View.VISIBLE);
								}
							}
						},
						"以后再说", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if(mPreKeyword == null || !mPreKeyword.equals("-1")){
									if(mPreKeyword != null){
										mTc.setTitle("”"+mPreKeyword+"“");
									}
									mCurrentKeyword = mPreKeyword;
								}
								if(mLv != null) {
									mLv.setVisibility(View.VISIBLE);
								}
							}
						});
			}
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBusinessArea:
			// The picker does nothing when no areas loaded or mShowDialog is false.
			if(mBusinessAreaArray == null || mBusinessAreaArray.length == 0 || !mShowDialog){
				return;
			}
			new AlertDialog.Builder(this)
					.setTitle("选择区域")
					.setSingleChoiceItems(mBusinessAreaArray, mCurrentBusinessAreaIndex,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Re-selecting the current area only dismisses the dialog. A
									// new choice first invalidates all previous values and then
									// records just the area index, so a fruitless search rolls
									// back only the area.
									if(whichButton != mCurrentBusinessAreaIndex){
										setFilterPreInvalid();
										mPreBusinessAreaIndex = mCurrentBusinessAreaIndex;
										mCurrentBusinessAreaIndex = whichButton;
										mBtnBusinessArea.setText(mBusinessAreaArray[whichButton]);
										startSearch(1);
									}
									dialog.dismiss();
								}
							}).show();
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	@Override
	protected void setBundleExtra2Map(Intent i) {
		i.putExtra("content_type", RestaurantMapActivity.CONTENT_TYPE_BUSINESS_AREA);
		// The map receives an area id only for a specific area; with index 0 it gets just the
		// content type.
		if(mCurrentBusinessAreaIndex > 0){
			i.putExtra("business_area_id", mBusinessAreaList.get(mCurrentBusinessAreaIndex-1).getId());
		}
	}

}
