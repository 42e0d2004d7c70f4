/*
 * Lists restaurants around the user's current position. onCreate uses the position stored in the
 * application when it has nonzero coordinates and an address. Otherwise it locates through
 * StartLocate, whose listeners show progress, update the address label and, on success, store the
 * point in mCenterPOI and search page 1. startSearch locates again when a coordinate is not
 * positive. Otherwise CommTools.autoChangeCity decides whether the inherited search runs. The
 * no-data dialog restores the previous filter choices when confirmed.
 */
package com.welnelio.restaurant;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welnelio.restaurant.comm.CTApplication;
import com.welnelio.restaurant.comm.CommTools;
import com.welnelio.restaurant.comm.Constant;
import com.welnelio.restaurant.comm.OnLocateResultListener;
import com.welnelio.restaurant.comm.StartLocate;
import com.welnelio.restaurant.entity.LocationInfo;
import com.welnelio.restaurant.view.R;
import com.welnelio.shareModule.comm.CustomDialog;

public class NearbyActivity extends SurroundRestaurantListActivity {

	private Button mBtnRefresh;
	private TextView mTvAddress;

	private StartLocate mStartLocate;

	private ProgressDialog mProgressDialog;

	/**
	 * Cancelling the locating progress dialog stops the pending locate and labels the address as
	 * cancelled.
	 */
	private DialogInterface.OnCancelListener dialogCancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			if (mStartLocate != null) {
				mStartLocate.cancelLocate();
			}
			mTvAddress.setText("定位取消");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so it is already in place while the inherited
		// setup runs.
		setContentView(R.layout.nearby);

		super.onCreate(savedInstanceState);

		mBtnRefresh = (Button) findViewById(R.id.btnRefresh);
		mTvAddress = (TextView) findViewById(R.id.tvAddress);

		mBtnRefresh.setOnClickListener(this);

		// 定位开始前
		StartLocate.OnBeforeLocateListener beforeLocate = new StartLocate.OnBeforeLocateListener() {
			@Override
			public void onBeforeLocate() {
				// The progress dialog depends on mShowDialog, but the address label is updated in
				// every case.
				if (mShowDialog) {
					// 显示ProgressDialog
					mProgressDialog = ProgressDialog.show(mContext, "提示",
							"定位中...", true, true, dialogCancelListener);
				}
				mTvAddress.setText("正在定位...");
			}
		};

		// 获得定位之后的值
		OnLocateResultListener locateResultListener = new OnLocateResultListener() {
			@Override
			public void onLocateResult(boolean isSuccess, LocationInfo pointInfo, int errorCode) {
				// Success needs both the flag and a non-null point. It then stores the point,
				// invalidates the saved previous filters, resets the title and searches page 1. On
				// failure mCenterPOI is left as it was.
				if (isSuccess && pointInfo != null) {
					mProgressDialog.dismiss();
					mCenterPOI = pointInfo;
					updateLocationInfo(mCenterPOI.getAddress());
					setFilterPreInvalid();
					mTc.setTitle("附近");
					startSearch(1);
				} else {
					mProgressDialog.dismiss();
					mTvAddress.setText("定位失败");
				}
			}
		};

		mStartLocate = new StartLocate(mContext, beforeLocate,
				locateResultListener);

		mCenterPOI = ((CTApplication) getApplication()).getPosition();
		// The cached point is rejected when a coordinate is exactly 0.0 or the address is null or
		// empty. For example, latitude 0.0 triggers a fresh locate even if an address is present.
		if (mCenterPOI == null || mCenterPOI.getLatitude() == 0.0
				|| mCenterPOI.getLongitude() == 0.0 || mCenterPOI.getAddress() == null
				|| mCenterPOI.getAddress().equals("")) {
			mStartLocate.setLoacation(false); 		// 定位
		} else {
			updateLocationInfo(mCenterPOI.getAddress());
			startSearch(1);
		}
	}

	@Override
	protected void getIntentParams(Intent intent) {
		// mIsFromMap chooses which extra to read: the cuisine index (default 0), or the distance
		// index converted from the "distance_value" string that setBundleExtra2Map writes.
		if (!mIsFromMap) {
			mCurrentCuisineIndex = intent.getIntExtra("cuisineIndex", 0);
		} else {
			mCurrentDistanceIndex = CommTools.getDistanceIndex(intent
					.getStringExtra("distance_value"));
		}
	}

	@Override
	protected void startSearch(int pageIndex) {
		// This check is stricter on coordinates than onCreate's: any value of 0 or below triggers
		// locating. For example, latitude -33.9 locates again. An empty address does not trigger
		// it here.
		if (mCenterPOI == null || mCenterPOI.getLatitude() <= 0 
				|| mCenterPOI.getLongitude() <= 0) {
			mStartLocate.setLoacation(true); 	// 定位
		} else {
			// When autoChangeCity returns true, the inherited search is skipped.
			if (!CommTools.autoChangeCity(this, mCenterPOI, "NearbyActivity")) {
				super.startSearch(pageIndex);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case Constant.NODATA:
			// On OK, each filter whose saved previous index is not -1 gets its button text and
			// current index back. The keyword is restored unless it is the "-1" marker, and the
			// list is shown again.
			CustomDialog customDialog = CommTools.createDialog(mContext, "", R.drawable.wawa_sorry, "确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (mPreDistanceIndex != -1) {
								mBtnDistance.setText(mDistanceArray[mPreDistanceIndex]);
								mCurrentDistanceIndex = mPreDistanceIndex;
							}
							if (mPreCuisineIndex != -1) {
								mBtnCuisine.setText(mCuisineArray[mPreCuisineIndex]);
								mCurrentCuisineIndex = mPreCuisineIndex;
							}
							if (mPrePriceIndex != -1) {
								mBtnPrice.setText(mPriceArray[mPrePriceIndex]);
								mCurrentPriceIndex = mPrePriceIndex;
							}
							if (mPreKeyword == null || !mPreKeyword.equals("-1")) {
								mCurrentKeyword = mPreKeyword;
							}
							if (mLv != null) {
								mLv.setVisibility(View.VISIBLE);
							}
						}
					});
			// When the point carries a city code, the message depends on whether the filters are
			// at distance 3, cuisine 0 and price 0. Without a city code, a "switch city" button is
			// added and the message names the application's current city.
			if (mCenterPOI != null && mCenterPOI.getCityCode() != null
					&& !mCenterPOI.getCityCode().equals("")) {
				if (mCurrentDistanceIndex == 3
						&& mCurrentCuisineIndex == 0 && mCurrentPriceIndex == 0) {
					customDialog.setMsg("亲，很遗憾，暂时没有找到相关数据，我们会尽快添加！");
				} else {
					customDialog.setMsg("亲，很遗憾，暂无符合查询条件的餐馆哦，请您更改一下查询条件试试吧！");
				}
			} else {
				customDialog.setNegativeButton("切换城市",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(NearbyActivity.this, ChangeCityActivity.class);
								intent.putExtra("Source", "NearbyActivity");
								startActivity(intent);
							}
						});
				if (mCurrentDistanceIndex == 3
						&& mCurrentCuisineIndex == 0 && mCurrentPriceIndex == 0) {
					customDialog.setMsg("亲，很遗憾，暂无符合查询条件的餐馆，当前查询城市是"
							+ ((CTApplication) getApplication()).getCurrentCityName()
							+ "，请您确认是否是您当前所在城市。");
				} else {
					customDialog.setMsg("亲，很遗憾，暂无符合查询条件的餐馆，当前查询城市是"
							+ ((CTApplication) getApplication()).getCurrentCityName()
							+ "，请您确认是否是您当前所在城市。（若是，请您试着更改一下查询条件以便查询到合适的餐馆。）");
				}
			}
			// The dialog cannot be cancelled, so it closes only through a button and the filter
			// restore runs on OK.
			customDialog.setCancelable(false);
			dialog = customDialog;
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	protected void setBundleExtra2Map(Intent intent) {
		// The distance index is sent as its value string. getIntentParams converts it back when
		// the activity is reopened from the map.
		intent.putExtra("content_type", RestaurantMapActivity.CONTENT_TYPE_NEARBY);
		intent.putExtra("distance_value",
				CommTools.getDistanceValue(mCurrentDistanceIndex));
	}

	public void updateLocationInfo(String address) {
		if (address != null && !address.equals("")) {
			mTvAddress.setText("我在" + address);
		} else if (mCenterPOI.getLatitude() != 0.0
				&& mCenterPOI.getLongitude() != 0.0) {
			mTvAddress.setText("定位成功");
		} else {
			mTvAddress.setText("定位失败");
		}
	}

	@Override
	protected void updateUI(int totalSize) {
		// The title shows the result count; for example, 12 gives "附近{12家}".
		mTc.setTitle("附近{" + totalSize + "家}");
	}

	@Override
	protected void onDestroy() {
		if (mStartLocate != null) {
			// The locator is released before the base class tears down.
			mStartLocate.onDestroy();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnRefresh:
			// The refresh button always starts a new locate. Other clicks go to the base class.
			mStartLocate.setLoacation(true, true);
			break;
		default:
			super.onClick(v);
			break;
		}
	}

}
