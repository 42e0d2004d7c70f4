/*
 * Shows the restaurants the user has browsed, read from the review history database with the
 * newest first, and lets the user clear that history. onCreate gets the ReviewHistoryDBHelper and
 * starts AsyncHotTask, which copies every cursor row into mRestaurantList in the background. Its
 * onPostExecute then binds that list to mRecentList through a RestaurantAdapter. The delete button
 * asks for confirmation, empties the table, then confirms and closes the screen. Tapping a row
 * opens RestaurantDetailActivity with the restaurant id and the city it belongs to.
 */
package com.welnelio.restaurant.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.welnelio.restaurant.RestaurantDetailActivity;
import com.welnelio.restaurant.view.adapter.RestaurantAdapter;
import com.welnelio.restaurant.comm.Constant;
import com.welnelio.restaurant.entity.CityInfo;
import com.welnelio.restaurant.view.comm.RestaurantInfo;
import com.welnelio.restaurant.view.database.ReviewHistoryDBHelper;
import com.welnelio.shareModule.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RecentActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private ListView mRecentList;
	private Button mBtnDelete;
	private ReviewHistoryDBHelper mReviewHistoryDBHelper;
	private RestaurantAdapter mResAdapter = null;
	private List<RestaurantInfo> mRestaurantList;
	private List<Map<String, Object>> mDataList;
	/**
	 * Progress dialog shown by AsyncHotTask while the history loads; it stays null when
	 * mShowDialog is off.
	 */
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recent);

		mBtnDelete = (Button) findViewById(R.id.btnDelete);
		mRecentList = (ListView) findViewById(R.id.recentList);

		// The helper obtained here is closed again in onDestroy.
		mReviewHistoryDBHelper = ReviewHistoryDBHelper.getInstance(this);

		mDataList = new ArrayList<Map<String, Object>>();
		new AsyncHotTask().execute();

		mBtnDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With mShowDialog off the button does nothing, since deletion happens only from
				// the confirmation dialog.
				if (mShowDialog) {
					new AlertDialog.Builder(RecentActivity.this).setTitle("提示")
							.setMessage("确定删除所有浏览历史？")
							.setPositiveButton("删除", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									// Deletes every history row in the database, then clears
									// mDataList and refreshes the adapter if one was built.
									mReviewHistoryDBHelper.deleteAll();
									mDataList.clear();
									if (mResAdapter != null) {
										mResAdapter.notifyDataSetChanged();
									}
									if (mShowDialog) {
										new AlertDialog.Builder(RecentActivity.this)
												.setTitle("提示")
												.setMessage("浏览历史删除成功！")
												.setPositiveButton("确定",
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(DialogInterface dialog, int which) {
																// Acknowledging the success message closes this
																// screen.
																RecentActivity.this.finish();
															}
														}).show();
									}
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
							}).show();
				}
			}
		});
		mRecentList.setOnItemClickListener(this);
	}

	/**
	 * Turns a NODATA message into the activity's NODATA dialog when dialogs are allowed; other
	 * codes are ignored.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constant.NODATA:
				if (mShowDialog) {
					RecentActivity.this.showDialog(Constant.NODATA);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Loads all browsing history in doInBackground and binds it in onPostExecute. It takes no
	 * parameters and returns nothing, sharing mRestaurantList with the activity instead.
	 */
	public class AsyncHotTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mShowDialog) {
				RecentActivity.this.dialog = ProgressDialog.show(RecentActivity.this, "提示",
						"加载中...", true);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {

			Message msg = new Message();
			
			// Reuses an existing list so that an adapter already bound to it sees the new
			// contents.
			if (mRestaurantList != null) {
				mRestaurantList.clear();
			} else {
				mRestaurantList = new ArrayList<RestaurantInfo>();
			}

			Cursor c = mReviewHistoryDBHelper.select();

			// A null or empty cursor counts as no history and is reported as NODATA through
			// mHandler.
			if (c != null && c.getCount() > 0) {
				// walk backwards so the most recent entries come first
				c.moveToLast();

				// The loop ends once moveToPrevious steps before the first row; for a 3-row cursor
				// it reads rows 2, 1, then 0.
				while (!c.isBeforeFirst()) {
					RestaurantInfo res = new RestaurantInfo();
					// Column indexes follow the column order of the cursor from select(). Indexes
					// 4 and 5, and 18 to 20, are not in setter order, so keep each index paired
					// with its setter as written.
					res.setRestaurantId(c.getString(0));
					res.setName(c.getString(1));
					res.setAddress(c.getString(2));
					// Column 3 must hold a numeric string; Double.parseDouble throws on anything
					// else and nothing here catches it.
					res.setStarLevel(Double.parseDouble(c.getString(3)));
					res.setBuisnessAreaId(c.getString(5));
					res.setCuisineFirstName(c.getString(4));
					res.setLowAverageCost(c.getString(6));
					res.setHigtAverageCost(c.getString(7));
					res.setIsSupportCard(c.getString(8));
					res.setIsParking(c.getString(9));
					res.setIsReserveRoom(c.getString(10));
					res.setGpsY(c.getString(11));
					res.setGpsX(c.getString(12));
					res.setImageById(c.getString(13));
					res.setBookingStatus(c.getString(14));
					res.setCouponFlag(c.getString(15));
					res.setBookPhoneNumber(c.getString(16));
					res.setDistrictName(c.getString(17));
					res.setCityName(c.getString(20));
					res.setProvinceCode(c.getString(18));
					res.setCityCode(c.getString(19));
					mRestaurantList.add(res);
					c.moveToPrevious();
				}
			} else {
				// no browsing history
				msg.what = Constant.NODATA;
				mHandler.sendMessage(msg);
			}

			// The cursor is closed after all rows are copied, since the RestaurantInfo objects no
			// longer need it.
			if (c != null) {
				c.close();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// An empty history binds no adapter, so the list stays empty and no row can be tapped.
			if (mRestaurantList != null && mRestaurantList.size() > 0) {
				if (mResAdapter == null) {
					mResAdapter = new RestaurantAdapter(RecentActivity.this, mRestaurantList,
							RestaurantAdapter.TYPE_OTHER_LIST);
					mRecentList.setAdapter(mResAdapter);
				} else {
					mResAdapter.notifyDataSetChanged();
				}
			}

			// Dismisses the progress dialog whether or not any rows were found.
			if (RecentActivity.this.dialog != null) {
				RecentActivity.this.dialog.dismiss();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Closes the database helper once the screen is destroyed.
		super.onDestroy();
		if (mReviewHistoryDBHelper != null) {
			mReviewHistoryDBHelper.close();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
		
		// Position indexes mRestaurantList, the list behind mResAdapter.
		RestaurantInfo res = mRestaurantList.get(position);

		if (res != null) {
			// The city fields stored with each history row are packed into a CityInfo so the
			// detail screen knows which city the restaurant belongs to.
			CityInfo city = new CityInfo();
			city.setCityName(res.getCityName());
			city.setProvinceCode(res.getProvinceCode());
			city.setCityCode(res.getCityCode());
			Intent intent = new Intent(this, RestaurantDetailActivity.class);
			// The extra keys here are RestaurantId and BelongCity; RestaurantId is capitalised
			// differently from the restaurantId key used for DetailActivity.
			intent.putExtra("RestaurantId", res.getRestaurantId());
			intent.putExtra("BelongCity", city);
			startActivity(intent);
		}
	}
}
