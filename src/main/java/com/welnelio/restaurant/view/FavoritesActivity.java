/*
 * Shows the logged-in user's favorite restaurants as a paged list, fetched ten at a time from a
 * remote service. onCreate requests page 1. Scrolling until the footer is shown and the list is
 * idle requests the next page through startSearch, which first cancels any unfinished fetch.
 * GetFavoritesTask runs the request in the background and reports failures as mHandler messages.
 * Its onPostExecute replaces or extends mRestaurantList, updates the title count and footer, and
 * refreshes the adapter, while mGetDataComplete keeps scrolling from starting a second load.
 */
package com.welnelio.restaurant.view;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.welnelio.restaurant.view.adapter.RestaurantAdapter;
import com.welnelio.restaurant.view.comm.CityInfo;
import com.welnelio.restaurant.view.comm.CommTools;
import com.welnelio.restaurant.view.comm.Constant;
import com.welnelio.restaurant.view.comm.DataSet;
import com.welnelio.restaurant.view.comm.RestaurantInfo;
import com.welnelio.restaurant.view.parser.RestaurantParser;
import com.welnelio.shareModule.BaseActivity;
import com.welnelio.shareModule.http.HttpHelper;
import com.welnelio.shareModule.utils.LoginUtil;

import java.util.HashMap;
import java.util.List;

public class FavoritesActivity extends BaseActivity implements
		OnItemClickListener, OnScrollListener {
	private GetFavoritesTask mGetFavoritesTask;
	private ListView mLvFavorites;
	private List<RestaurantInfo> mRestaurantList;
	private RestaurantAdapter mRestaurantAdapter;
	private TextView mTvTitle;
	/**
	 * Last page loaded successfully; 0 means none yet, which is also the only case where the
	 * progress dialog is shown.
	 */
	private int mCurrentPageIndex = 0;
	/**
	 * Adapter position of the last visible row, kept current by onScroll and read by
	 * onScrollStateChanged.
	 */
	private int mShowLastItemIndex;
	private View mFootView;
	/**
	 * Tracks whether the footer is attached, so addFooterView is not called twice and removal can
	 * reset it.
	 */
	private boolean mHasFooterView = false;
	/**
	 * False from onPreExecute until onPostExecute finishes.
	 */
	private boolean mGetDataComplete = true;

	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorites);
		mLvFavorites = (ListView) findViewById(R.id.lvFavorites);
		mTvTitle = (TextView) findViewById(R.id.tvTitle);
		mLvFavorites.setOnItemClickListener(this);
		mLvFavorites.setOnScrollListener(this);
		// Page indexes sent to the server start at 1.
		startSearch(mCurrentPageIndex + 1);

	};

	private void startSearch(int pageIndex) {
		// Cancelling the unfinished task means its result is not delivered to onPostExecute, so it
		// cannot overwrite the newer page.
		if (mGetFavoritesTask != null
				&& mGetFavoritesTask.getStatus() != Status.FINISHED)
			mGetFavoritesTask.cancel(true);

		mGetFavoritesTask = new GetFavoritesTask();
		mGetFavoritesTask.execute(pageIndex);
	}

	@Override
	protected void onDestroy() {
		if (mGetFavoritesTask != null) {
			if (mGetFavoritesTask.getStatus() != Status.FINISHED)
				mGetFavoritesTask.cancel(true);
			// Dismissing here keeps the dialog from outliving the activity's window.
			if (mGetFavoritesTask.dialog != null
					&& mGetFavoritesTask.dialog.isShowing())
				mGetFavoritesTask.dialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, first visible 3 and 8 visible rows give 10.
		mShowLastItemIndex = firstVisibleItem + visibleItemCount - 1;

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// the footer sits at index getCount(); load the next page once it is shown
		if (mRestaurantAdapter != null
				&& mShowLastItemIndex == mRestaurantAdapter.getCount()
				&& scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			// With 10 rows the footer sits at position 10, so this fires once that position is
			// visible, unless a load is still running.
			if (mGetDataComplete)
				startSearch(mCurrentPageIndex + 1);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view,
			int position, long id) {
		// Footer clicks are ignored; other positions map straight to mRestaurantList indexes
		// because the list has no header.
		if (view != mFootView) {
			RestaurantInfo res = mRestaurantList.get(position);
			if (res != null) {
				// The restaurant's city fields are packed into a CityInfo and passed as
				// "BelongCity".
				CityInfo city = new CityInfo();
				city.setCityName(res.getCityName());
				city.setProvinceCode(res.getProvinceCode());
				city.setCityCode(res.getCityCode());
				Intent intent = new Intent(FavoritesActivity.this,
						DetailActivity.class);
				intent.putExtra("restaurantId", res.getRestaurantId());
				intent.putExtra("BelongCity", city);
				startActivity(intent);
			}
		}
	}

	class GetFavoritesTask extends
			AsyncTask<Integer, Void, DataSet<RestaurantInfo>> {
		private Dialog dialog;
		private Integer pageNum;

		protected void onPreExecute() {
			super.onPreExecute();
			mGetDataComplete = false;
			// Cancelling the dialog also cancels the running task.
			if (mCurrentPageIndex == 0 && mShowDialog) {
				dialog = ProgressDialog.show(FavoritesActivity.this, "提示",
						"加载中", true, true, new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								dialog.dismiss();
								if (mGetFavoritesTask != null
										&& mGetFavoritesTask.getStatus() != Status.FINISHED)
									mGetFavoritesTask.cancel(true);
							}
						});
				dialog.setCancelable(true);
			}
		}

		/**
		 * Posts a request with "method"="list" and "req" holding a JSON string of version, userId,
		 * pageIndex and pageSize, then parses the reply; each error path posts a Constant code to
		 * mHandler and returns null.
		 */
		protected DataSet<RestaurantInfo> doInBackground(Integer... params) {
			pageNum = params[0];
			DataSet<RestaurantInfo> dataSet = null;
			Message msg = new Message();
			if (!CommTools.isNetworkAvailable(FavoritesActivity.this)) {
				msg.what = Constant.NETWORKUNAVAILABLE;
				mHandler.sendMessage(msg);
			} else {
				try {
					String url = getString(R.string.favorites_url);
					HashMap<String, String> hashParams = new HashMap<String, String>();
					hashParams.put("method", "list");
					HashMap<String, String> hashReq = new HashMap<String, String>();
					hashReq.put("version", "1.0");
					hashReq.put("userId", LoginUtil
							.getUserInfo(FavoritesActivity.this).custId);
					hashReq.put("pageIndex", pageNum.toString());
					hashReq.put("pageSize", "10");
					hashParams.put("req", CommTools.getJSONObjectString(hashReq)
							.toString());
					String result = HttpHelper.doRequestForString(
							FavoritesActivity.this, url, 0, hashParams);
					try {
						dataSet = RestaurantParser.parseRestaurantList(result);
					} catch (Exception e) {
						e.printStackTrace();
						msg.what = Constant.UNKNOWERROR;
						mHandler.sendMessage(msg);
						return null;
					}
					// An empty page counts as "no data" only for page 1 or when nothing is loaded
					// yet; otherwise the empty set is returned and onPostExecute skips it.
					if (dataSet == null || dataSet.getList() == null
							|| dataSet.getList().size() == 0) {
						if (pageNum == 1
								|| mRestaurantList == null
								|| mRestaurantList.size() == 0) {
							msg.what = Constant.NODATA;
							mHandler.sendMessage(msg);
							return null;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Failures on later pages are silent, so the rows already loaded stay on
					// screen.
					if (dataSet == null || dataSet.getList() == null
							|| dataSet.getList().size() == 0) {
						if (pageNum == 1
								|| mRestaurantList == null
								|| mRestaurantList.size() == 0) {
							msg.what = Constant.UNKNOWERROR;
							mHandler.sendMessage(msg);
							return null;
						}
					}

				}
			}
			return dataSet;
		}

		protected void onPostExecute(DataSet<RestaurantInfo> result) {
			super.onPostExecute(result);
			if (result != null && result.getList() != null
					&& result.getList().size() > 0) {
				// Page 1 clears the adapter so a new one is bound to the replacement list.
				if (pageNum == 1) {
					mRestaurantAdapter = null;
					mRestaurantList = result.getList();
				} else {
					mRestaurantList.addAll(result.getList());

				}
				mCurrentPageIndex = pageNum;
				int totalSize = result.getRowCount();
				mTvTitle.setText("我的收藏【" + totalSize + "户商家】");
				if (mFootView == null) {
					LayoutInflater infalter = LayoutInflater
							.from(FavoritesActivity.this);
					mFootView = infalter.inflate(R.layout.page_loading, null);
					// The footer is added only when more than one page exists, for example 25 rows
					// in total.
					if (totalSize > 10 && !mHasFooterView) {
						mLvFavorites.addFooterView(mFootView);
						mHasFooterView = true;
					}
				} else {
					if (totalSize > 10 && !mHasFooterView) {
						mLvFavorites.addFooterView(mFootView);
						mHasFooterView = true;
					}
					// With 25 rows in total, after 20 have loaded it stays visible; once all 25
					// have loaded it is hidden and detached.
					if (totalSize >= 10 && totalSize > mRestaurantList.size()) {
						mFootView.setVisibility(View.VISIBLE);
					} else {
						mFootView.setVisibility(View.GONE);
						mLvFavorites.removeFooterView(mFootView);
						mHasFooterView = false;
					}
				}
				// Later pages only notify the adapter that was built over mRestaurantList.
				if (mRestaurantAdapter == null) {
					mRestaurantAdapter = new RestaurantAdapter(
							FavoritesActivity.this, mRestaurantList,
							RestaurantAdapter.TYPE_OTHER_LIST);
					mLvFavorites.setAdapter(mRestaurantAdapter);
				} else {
					mRestaurantAdapter.notifyDataSetChanged();
				}

			}
			if (dialog != null)
				dialog.dismiss();
			// Paging is reopened even when the result was empty or null.
			mGetDataComplete = true;
		}
	}
}
