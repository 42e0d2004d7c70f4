/*
 * Base screen for nearby-restaurant lists that adds a distance filter around the centre point
 * mCenterPOI. Each search sends the centre coordinates and a radius. updateData works out each
 * restaurant's distance from the centre in metres. A replacement handler catches NODATA: while the
 * distance is still the configured default, it widens the radius step by step and searches again.
 * Only when it cannot widen any further does it show the no-data dialog.
 */
package com.welnelio.restaurant;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.welnelio.restaurant.comm.CommTools;
import com.welnelio.restaurant.comm.Constant;
import com.welnelio.restaurant.comm.DistanceTwoPoint;
import com.welnelio.restaurant.entity.DataSet;
import com.welnelio.restaurant.entity.LocationInfo;
import com.welnelio.restaurant.entity.RestaurantInfo;
import com.welnelio.restaurant.view.R;

import java.util.HashMap;
import java.util.List;

/**
 * 周边餐厅列表 基类
 * 
 */
public abstract class SurroundRestaurantListActivity extends
		SearchRestaurantListActivity {

	protected Button mBtnDistance;// 距离列表
	protected String[] mDistanceArray;// 距离数组
	protected int mCurrentDistanceIndex = 0;// 当前的距离排序
	protected int mPreDistanceIndex = 0;// 前当一次的距离排序
	protected boolean mIsDefaultDistance = true;// 是否是默认的距离条件
	protected LocationInfo mCenterPOI;// 中心点

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 距离选项
		mDistanceArray = getResources().getStringArray(R.array.distances_items);
		// 搜索距离默认取配置的默认值
		mCurrentDistanceIndex = CommTools.getDistanceIndex(this);
		mPreDistanceIndex = mCurrentDistanceIndex;
		mBtnDistance = (Button) findViewById(R.id.btnDistance);
		mBtnDistance.setText(mDistanceArray[mCurrentDistanceIndex]);
		mBtnDistance.setOnClickListener(this);

		// 带距离的列表项
		mRestaurantItemType = 1;

		mHandler = mController.new BaseHandler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case Constant.NODATA:
					// 默认距离下无结果时自动扩大距离重新搜索
					if (mIsDefaultDistance && mPreDistanceIndex != -1
							&& mCurrentDistanceIndex < 3) {
						setFilterPreInvalid();
						mCurrentDistanceIndex++;
						// The previous index is set again after setFilterPreInvalid, so the next
						// NODATA can still widen.
						mPreDistanceIndex = mCurrentDistanceIndex;
						mBtnDistance
								.setText(mDistanceArray[mCurrentDistanceIndex]);
						startSearch(1);
					} else {
						// Removing the dialog first makes onCreateDialog build it again from the
						// current filter state.
						removeDialog(Constant.NODATA);
						if (mShowDialog)
							showDialog(Constant.NODATA);
					}

					break;

				default:
					super.handleMessage(msg);
					break;
				}

			}
		};
	}

	/**
	 * 删除没有用的筛选条件的选中状态
	 */
	protected void setFilterPreInvalid() {
		mPreCuisineIndex = -1;// 前当一次搜索的菜系排序
		// There is no district filter here, so the distance marker takes its place.
		mPreDistanceIndex = -1;// 距离条件
		mPrePriceIndex = -1;// 前当一次搜索的价格排序
		mPreKeyword = "-1";
	}

	@Override
	protected abstract void getIntentParams(Intent i);

	@Override
	protected void updateSearchParams(HashMap<String, String> hashParams) {
		super.updateSearchParams(hashParams);
		// mCenterPOI must be set before the first search, because its coordinates are read here
		// without a check.
		hashParams.put("longitude", mCenterPOI.getLongitude() + "");
		hashParams.put("latitude", mCenterPOI.getLatitude() + "");
		hashParams.put("radius",
				CommTools.getDistanceValue(mCurrentDistanceIndex));
	}

	@Override
	protected void updateData(DataSet<RestaurantInfo> item) {
		if (item != null) {
			List<RestaurantInfo> restaurantList = item.getList();
			if( restaurantList != null && restaurantList.size()>0){

				for (RestaurantInfo res : restaurantList) {
					double lat = 0,lng = 0;
					// GpsY is the latitude and GpsX is the longitude. A missing or empty value
					// counts as 0, and any restaurant with a 0 coordinate keeps its distance
					// unset.
					if (res.getGpsY() != null && !res.getGpsY().equals("")) {
						lat = Double.parseDouble(res.getGpsY());
					}
					if (res.getGpsX() != null && !res.getGpsX().equals("")) {
						lng = Double.parseDouble(res.getGpsX());
					}
					if (mCenterPOI != null && lat != 0 && lng != 0) {
						double distanceKm = DistanceTwoPoint.calc(
								mCenterPOI.getLatitude(),
								mCenterPOI.getLongitude(), lat, lng);
						// Kilometres become whole metres, rounded up: 1.2341 km gives 1234.1 and
						// then 1235 m.
						int distance = (int) Math.ceil(distanceKm * 1000);
						res.setDistance(distance);
					}
				}
				item.setList(restaurantList);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnDistance:
			// 防止Dialog 重复显示
			if (mShowDialog) {
				new AlertDialog.Builder(mContext)
						.setTitle("选择距离")
						.setSingleChoiceItems(mDistanceArray,
								mCurrentDistanceIndex,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										if (whichButton != mCurrentDistanceIndex) {
											// Choosing a distance by hand turns off automatic
											// widening for the rest of this screen's life.
											mIsDefaultDistance = false;
											setFilterPreInvalid();
											mPreDistanceIndex = mCurrentDistanceIndex;
											mCurrentDistanceIndex = whichButton;
											mBtnDistance
													.setText(mDistanceArray[whichButton]);
											startSearch(1);

										}
										dialog.dismiss();
									}
								}).show();
			}
			break;
		default:
			super.onClick(v);
			break;

		}
	}
}
