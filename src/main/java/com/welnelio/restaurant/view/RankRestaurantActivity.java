/*
 * Lists the best restaurants of one cuisine, whose id and name arrive as CuisineId and CuisineName
 * extras from the cuisine tab of RankActivity. onCreate reads the extras and starts
 * GetRestaurantTask for page 1. The task sends a search request filtered by cuisineFirstId and, on
 * a non-empty result, fills mRestaurantList and the adapter behind mLvRestaurant. Tapping a row
 * opens DetailActivity for that restaurant. Errors and empty results go to mHandler, and the
 * progress dialog appears only when mShowDialog is set; both are inherited from BaseActivity.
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
import android.widget.ListView;
import android.widget.TextView;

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

public class RankRestaurantActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private GetRestaurantTask mGetRestaurantTask;
	
	private TextView mTvCuisine;
	
	private ListView mLvRestaurant;
	
	private RestaurantAdapter mRestaurantAdapter;
	
	private List<RestaurantInfo> mRestaurantList;
	
	private String mCuisineId;
	
	private String mCuisineName;

	private final int RANK_PAGE_SIZE = 30;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rank_restaurant);

		Intent intent = getIntent();
		mCuisineId = intent.getStringExtra("CuisineId");
		mCuisineName = intent.getStringExtra("CuisineName");
		
		mTvCuisine = (TextView) this.findViewById(R.id.tvCuisine);
		mLvRestaurant = (ListView) this.findViewById(R.id.lvRestaurant);	
		
		// Without a cuisine name the heading keeps its layout text.
		if (mCuisineName != null) {
			mTvCuisine.setText("菜系最佳-" + mCuisineName);
		}
		
		// Replaces any unfinished load before starting page 1, as RankActivity.startSearch does.
		if (null != mGetRestaurantTask
				&& mGetRestaurantTask.getStatus() != AsyncTask.Status.FINISHED) {
			mGetRestaurantTask.cancel(true);
		}
		mGetRestaurantTask = new GetRestaurantTask();
		mGetRestaurantTask.execute(1);	
		
		mLvRestaurant.setOnItemClickListener(this);
	}

	/**
	 * Same flow as the task in RankActivity, but filtered by cuisine instead of sorted by a tab
	 * key, and with no network check before the request.
	 */
	public class GetRestaurantTask extends
			AsyncTask<Integer, Void, DataSet<RestaurantInfo>> {
		
		private Dialog dialog;
		
		private int pageIndex;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mShowDialog) {
				dialog = ProgressDialog.show(RankRestaurantActivity.this, "提示",
						"加载中...", true, true, new DialogInterface.OnCancelListener() {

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
			// The list stays hidden until a non-empty page arrives.
			mLvRestaurant.setVisibility(View.GONE);
		}

		@Override
		protected DataSet<RestaurantInfo> doInBackground(Integer... params) {
			pageIndex = params[0];
			String url = getString(R.string.restaurant_url);
			HashMap<String, String> hashParams = new HashMap<String, String>();
			hashParams.put("method", "search");

			HashMap<String, String> hashReq = new HashMap<String, String>();
			hashReq.put("version", "1.1");
			hashReq.put("cityCode", ((CTApplication) getApplication())
					.getCurrentCityCode());
			// For example, a tap on a cuisine whose id is X sends cuisineFirstId X with pageSize
			// 30 and pageIndex 1. mCuisineId is whatever the intent carried, or null if the extra
			// was absent.
			hashReq.put("cuisineFirstId", mCuisineId);
			hashReq.put("pageSize", "30");
			hashReq.put("pageIndex", pageIndex + "");
			hashReq.put("provinceCode", ((CTApplication) getApplication())
					.getCurrentProvinceCode());
			hashParams.put("req", CommTools.getJSONObjectString(hashReq)
					.toString());

			DataSet<RestaurantInfo> list = null;
			try {
				String result = HttpHelper.doRequestForString(RankRestaurantActivity.this,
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

			// A non-null result with a null or empty list is reported as NODATA; a null result
			// only dismisses the dialog.
			if (result != null && result.getList() != null
					&& result.getList().size() > 0) {

				// Page 1 replaces the list and forces a new adapter, while other pages append and
				// notify. Only page 1 is requested here.
				if (pageIndex == 1) {
					mRestaurantList = result.getList();
					mRestaurantAdapter = null;
				} else {
					mRestaurantList.addAll(result.getList());
				}

				if (mRestaurantAdapter == null) {
					mRestaurantAdapter = new RestaurantAdapter(RankRestaurantActivity.this,
							mRestaurantList, RestaurantAdapter.TYPE_OTHER_LIST);
					mLvRestaurant.setAdapter(mRestaurantAdapter);
				} else {
					mRestaurantAdapter.notifyDataSetChanged();
				}

				mLvRestaurant.setVisibility(View.VISIBLE);
			} else if (result != null) {
				// empty result
				Message msg = new Message();
				msg.what = Constant.NODATA;
				mHandler.sendMessage(msg);
			}

			if (dialog != null) {
				dialog.dismiss();
			}
		}
	}


	@Override
	public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
		Intent intent = new Intent(this, DetailActivity.class);
		// Position indexes mRestaurantList, which backs the adapter; rows exist only after a
		// non-empty page has been loaded.
		intent.putExtra("restaurantId", mRestaurantList.get(position).getRestaurantId());
		startActivity(intent);
	}
}
