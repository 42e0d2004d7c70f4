/*
 * Shows restaurant rankings under three tabs. The best and hot tabs each fetch the first page of
 * restaurants from the search service, sorted by a key that depends on the tab, while the cuisine
 * tab shows a fixed list of cuisine names that open RankRestaurantActivity. Tab clicks set
 * mRankType before calling startSearch, and GetRestaurantTask reads that field in the background
 * to build its request. The task fills mRestaurantList and mRestaurantAdapter, which back mLvBest
 * and are read again by item clicks. It reports network, error and empty outcomes through mHandler
 * and mShowDialog, inherited from BaseActivity.
 */
package com.welnelio.restaurant.view;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.welnelio.restaurant.view.adapter.RestaurantAdapter;
import com.welnelio.restaurant.view.comm.CTApplication;
import com.welnelio.restaurant.view.comm.CommTools;
import com.welnelio.restaurant.view.comm.Constant;
import com.welnelio.restaurant.view.comm.DataSet;
import com.welnelio.restaurant.view.comm.RestaurantInfo;
import com.welnelio.restaurant.view.parser.RestaurantParser;
import com.welnelio.shareModule.BaseActivity;
import com.welnelio.shareModule.http.HttpHelper;

import java.util.HashMap;
import java.util.List;

public class RankActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private View mViewBest;

	private View mViewHot;

	private View mViewCuisine;

	private ListView mLvBest;

	private ListView mLvCuisine;

	private GetRestaurantTask mGetRestaurantTask;

	private RestaurantAdapter mRestaurantAdapter;

	private List<RestaurantInfo> mRestaurantList;

	/**
	 * Selected tab: 0 best, 1 hot, 2 cuisine. doInBackground reads it to choose the sort key, so
	 * it must be set before startSearch is called.
	 */
	private int mRankType = 0;
	/**
	 * Position last tapped in the cuisine list, -1 until the first tap; it indexes mCuisineArray.
	 */
	private int mCurrentCuisineIndex = -1;
	private String[] mCuisineArray;

	private final int RANK_PAGE_SIZE = 30;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rank);

		mViewBest = this.findViewById(R.id.layoutBest);
		mViewHot = this.findViewById(R.id.layoutHot);
		mViewCuisine = this.findViewById(R.id.layoutCuisine);
		mLvBest = (ListView) this.findViewById(R.id.lvBest);
		mLvCuisine = (ListView) this.findViewById(R.id.lvCuisine);

		mViewBest.setOnClickListener(this);
		mViewHot.setOnClickListener(this);
		mViewCuisine.setOnClickListener(this);

		mLvBest.setOnItemClickListener(this);
		mLvCuisine.setOnItemClickListener(this);

		// These names both fill mLvCuisine and are looked up by position on a tap, so positions in
		// mLvCuisine map one to one onto this array.
		mCuisineArray = getResources().getStringArray(R.array.hot_cuisine_items);

		// Loads the best tab by default, since mRankType starts at 0.
		startSearch();
		mLvCuisine.setAdapter(new ArrayAdapter<String>(this,
				R.layout.rank_list_item, R.id.tvCuisine, mCuisineArray));
	}

	/**
	 * Starts a fresh load of page 1 for the current mRankType. An unfinished earlier task is
	 * cancelled first so that its result, which belongs to the previous tab, cannot replace the
	 * list; a cancelled AsyncTask does not run onPostExecute.
	 */
	private void startSearch() {
		if (null != mGetRestaurantTask
				&& mGetRestaurantTask.getStatus() != AsyncTask.Status.FINISHED) {
			mGetRestaurantTask.cancel(true);
		}
		mGetRestaurantTask = new GetRestaurantTask();
		mGetRestaurantTask.execute(1);
	}

	@Override
	protected void onDestroy() {
		// Cancels the pending load and closes its progress dialog so the dialog is not left
		// attached to the destroyed window.
		if (null != mGetRestaurantTask) {
			mGetRestaurantTask.cancel(true);
			if (mGetRestaurantTask.dialog != null) {
				mGetRestaurantTask.dialog.dismiss();
			}
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {

		// Each tab highlights itself, resets the other two backgrounds and swaps which list is
		// visible.
		switch (v.getId()) {
		case R.id.layoutCuisine:
			mViewBest.setBackgroundResource(R.drawable.sort_title_selecter);
			mViewHot.setBackgroundResource(R.drawable.sort_title_selecter);
			mViewCuisine.setBackgroundResource(R.drawable.sort_title_press);

			mLvBest.setVisibility(View.GONE);
			mLvCuisine.setVisibility(View.VISIBLE);
			// The cuisine tab only shows the static list and starts no request.
			mRankType = 2;
			break;
		case R.id.layoutBest:
			mViewBest.setBackgroundResource(R.drawable.sort_title_press);
			mViewHot.setBackgroundResource(R.drawable.sort_title_selecter);
			mViewCuisine.setBackgroundResource(R.drawable.sort_title_selecter);

			mLvBest.setVisibility(View.VISIBLE);
			mLvCuisine.setVisibility(View.GONE);
			mRankType = 0;
			startSearch();
			break;
		case R.id.layoutHot:
			mViewBest.setBackgroundResource(R.drawable.sort_title_selecter);
			mViewHot.setBackgroundResource(R.drawable.sort_title_press);
			mViewCuisine.setBackgroundResource(R.drawable.sort_title_selecter);

			mLvBest.setVisibility(View.VISIBLE);
			mLvCuisine.setVisibility(View.GONE);
			mRankType = 1;
			startSearch();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = null;
		// The two lists are told apart by view id because this activity listens to both.
		switch (parent.getId()) {
		case R.id.lvBest:
			// Position indexes mRestaurantList, the same list that backs mRestaurantAdapter.
			intent = new Intent(this, DetailActivity.class);
			intent.putExtra("restaurantId",
					mRestaurantList.get(position).getRestaurantId());
			startActivity(intent);
			break;

		case R.id.lvCuisine:
			mCurrentCuisineIndex = position;
			Intent searchIntent = new Intent(this,
					RankRestaurantActivity.class);
			// The cuisine id is looked up from the tapped name via CommTools. The name is passed
			// as well so the next screen can show it.
			searchIntent.putExtra("CuisineId", CommTools.getCuisineId(this,
					mCuisineArray[mCurrentCuisineIndex]));
			searchIntent.putExtra("CuisineName",
					mCuisineArray[mCurrentCuisineIndex]);
			startActivity(searchIntent);
			break;
		default:
			break;
		}
	}

	/**
	 * Loads one page of restaurants for the current tab. The Integer argument is the page number,
	 * kept in pageIndex so that onPostExecute can tell a first page from a later one.
	 */
	public class GetRestaurantTask extends
			AsyncTask<Integer, Void, DataSet<RestaurantInfo>> {

		private int pageIndex;
		private Dialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress dialog is cancelable; cancelling it dismisses the dialog and cancels
			// whichever task mGetRestaurantTask holds at that moment.
			if (mShowDialog) {
				dialog = ProgressDialog.show(RankActivity.this, "提示", "加载中...",
						true, true, new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								dialog.dismiss();
								if (null != mGetRestaurantTask
										&& mGetRestaurantTask.getStatus() != Status.FINISHED) {
									mGetRestaurantTask.cancel(true);
								}
							}
						});
				dialog.setCancelable(true);
			}
			// The ranking list stays hidden until a non-empty result arrives, so an empty or
			// failed load leaves it hidden.
			mLvBest.setVisibility(View.GONE);
		}

		@Override
		protected DataSet<RestaurantInfo> doInBackground(Integer... params) {
			pageIndex = params[0];
			// Without a network the task reports NETWORKUNAVAILABLE and returns null, so
			// onPostExecute only dismisses the dialog.
			if (!CommTools.isNetworkAvailable(RankActivity.this)) {
				// no network available
				Message msg = new Message();
				msg.what = Constant.NETWORKUNAVAILABLE;
				mHandler.sendMessage(msg);
				return null;
			}
			String url = getString(R.string.restaurant_url);
			HashMap<String, String> hashParams = new HashMap<String, String>();
			// The request sends method=search plus a req value holding the JSON form of hashReq.
			hashParams.put("method", "search");

			HashMap<String, String> hashReq = new HashMap<String, String>();
			hashReq.put("version", "1.1");
			hashReq.put("cityCode", ((CTApplication) getApplication())
					.getCurrentCityCode());
			// For example, the hot tab on page 1 sends version 1.1, the city and province codes,
			// orderByOrderCount 0, pageSize 30 and pageIndex 1. Rank type 2 adds neither sort key.
			switch (mRankType) {
			case 0:
				hashReq.put("orderBySearchCount", "0");
				break;
			case 1:
				hashReq.put("orderByOrderCount", "0");
				break;
			default:
				break;
			}
			hashReq.put("pageSize", "30");
			hashReq.put("pageIndex", pageIndex + "");
			hashReq.put("provinceCode", ((CTApplication) getApplication())
					.getCurrentProvinceCode());
			hashParams.put("req", CommTools.getJSONObjectString(hashReq)
					.toString());

			DataSet<RestaurantInfo> list = null;
			try {
				String result = HttpHelper.doRequestForString(RankActivity.this,
						url, 0, hashParams);
				list = RestaurantParser.parseRestaurantList(result);
			} catch (Exception e) {
				e.printStackTrace();
				// request or parsing failed
				Message msg = new Message();
				msg.what = Constant.UNKNOWERROR;
				mHandler.sendMessage(msg);
			}
			return list;
		}

		@Override
		protected void onPostExecute(DataSet<RestaurantInfo> result) {
			super.onPostExecute(result);

			// A null result sends nothing here; a non-null result with a null or empty list is
			// reported as NODATA.
			if (result != null && result.getList() != null
					&& result.getList().size() > 0) {

				// Page 1 replaces the list and drops the old adapter so that a new one is built
				// over it. Later pages append to the same list and only notify the adapter.
				// startSearch always asks for page 1.
				if (pageIndex == 1) {
					mRestaurantList = result.getList();
					mRestaurantAdapter = null;
				} else {
					mRestaurantList.addAll(result.getList());
				}

				if (mRestaurantAdapter == null) {
					mRestaurantAdapter = new RestaurantAdapter(RankActivity.this,
							mRestaurantList, RestaurantAdapter.TYPE_OTHER_LIST);
					mLvBest.setAdapter(mRestaurantAdapter);
				} else {
					mRestaurantAdapter.notifyDataSetChanged();
				}

				mLvBest.setVisibility(View.VISIBLE);
			} else if (result != null) {
				// empty result
				Message msg = new Message();
				msg.what = Constant.NODATA;
				mHandler.sendMessage(msg);
			}

			// The dialog is dismissed on every outcome that reaches onPostExecute.
			if (dialog != null) {
				dialog.dismiss();
			}
		}
	}
}
