/*
 * Shows a paged list of restaurants from a remote search, narrowed by keyword, district, cuisine
 * and booking status, and ordered by a chosen sort. onCreate reads the starting keyword and
 * filters from the launching intent. After that, each filter or sort dialog and the bottom page
 * control call startSearch, which replaces any running GetRestaurantTask with a new one. The task
 * builds a JSON request on a worker thread. onPostExecute then either refills the shared
 * restaurant list, page counter and title, or posts a message to mHandler, which shows the managed
 * dialogs built in onCreateDialog. The mPre* indices let a failed or empty search roll back only
 * the filter that was just changed.
 */
package com.welnelio.restaurant.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.SearchRecentSuggestions;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.welnelio.restaurant.view.adapter.RestaurantAdapter;
import com.welnelio.restaurant.view.comm.CTApplication;
import com.welnelio.restaurant.view.comm.CommTools;
import com.welnelio.restaurant.view.comm.Constant;
import com.welnelio.restaurant.view.comm.CuisineInfo;
import com.welnelio.restaurant.view.comm.DataSet;
import com.welnelio.restaurant.view.comm.DistrictInfo;
import com.welnelio.restaurant.view.comm.PhoneUtil;
import com.welnelio.restaurant.view.comm.RestaurantInfo;
import com.welnelio.restaurant.view.parser.RestaurantParser;
import com.welnelio.restaurant.view.provider.SearchSuggestionRestaurantProvider;
import com.welnelio.restaurant.view.usercontrol.SwitchPageControl;
import com.welnelio.shareModule.BaseActivity;
import com.welnelio.shareModule.http.HttpHelper;
import com.welnelio.statapi.StatApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchResultActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	private String mSearchKeyword; // 关键字
	private List<RestaurantInfo> mRestaurantList; // 商家
	private List<DistrictInfo> mDistrictList;
	private List<CuisineInfo> mCuisineList;
	private String[] mDistrictArray; // 区域列表
	private String[] mCuisineArray; // 菜系列表
	private String[] mBookStatusArray; // 特约商家数组
	private String[] mSortArray; // 排序
	private ListView mLvRestaurant;
	private View mViewMap;
	private View mViewDistrict; // 区域
	private View mViewCuisine; // 菜系
	private View mViewBookStatus; // 特约商家
	private Button mBtnSort;
	private TextView mTvDistrict;
	private TextView mTvCuisine;
	private TextView mTvBookStatus;
	private TextView mTvTitle;
	private SwitchPageControl mSpcBottom;
	private RestaurantAdapter mRestaurantAdapter;
	/**
	 * Indices into the matching label arrays. Index 0 adds no filter to the request, and
	 * doInBackground maps any other index i to element i-1 of the district or cuisine list.
	 */
	private int mCurrentDistrictIndex = 0; // 当前选中的区域索引
	private int mCurrentCuisineIndex = 0; // 当前选中的菜系索引
	private int mCurrentBookStatusIndex = 0; // 当前选中的特约商家索引
	private int mCurrentSortIndex = 0; // 当前排序方式
	/**
	 * Value held before the last change, or -1 when that filter was not the one changed. Only
	 * restorePreFilters reads these.
	 */
	private int mPreDistrictIndex = 0; // 上次选中的区域索引
	private int mPreCuisineIndex = 0; // 上次选中的菜系索引
	private int mPreBookStatusIndex = 0; // 上次选中的特约商家索引
	/**
	 * 1-based page now on screen. It stays 0 until the first page loads, which is how
	 * onCreateDialog tells the first search apart.
	 */
	private int mCurrentPageIndex = 0;
	private int mTotalPageCount;

	private GetRestaurantTask mGetRestaurantTask;
	/**
	 * Caps the page count given to the page control. For example, 2500 rows make (2499)/20+1 = 125
	 * pages, which is cut to 99.
	 */
	private final int MAX_PAGE_INDEX = 99; // 最多可以取得的页索引
	private final int PAGE_SIZE = 20; // 每页显示的记录数
	/**
	 * Serves both as a managed dialog id and as a handler message code.
	 */
	private static final int MAX_PAGE_INDEX_ID=10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.search_result);
		mDistrictList = CommTools.getDistrictList(this);
		mDistrictArray = CommTools.getDistrictArray(this);
		mCuisineList = CommTools.getCuisineList(this);
		mCuisineArray = CommTools.getCuisineArray(this);
		mBookStatusArray = getResources().getStringArray(
				R.array.book_status_items);
		mSortArray = getResources().getStringArray(R.array.search_sort_items);
		Intent intent = getIntent();
		if (intent.getAction() != null
				&& intent.getAction().equals(Intent.ACTION_SEARCH)) {
			// 通过搜索栏过来
			StatApi.onEvent(this, "SearchBar");
			mSearchKeyword = intent.getStringExtra(SearchManager.QUERY);
		} else {
			// 通过 Intent 参数传入筛选条件
			mSearchKeyword = intent.getStringExtra("searchKeyword");
			// These indices go straight into the label arrays below and into the lists in
			// doInBackground, so a caller must pass values within the array ranges.
			mCurrentDistrictIndex = intent.getIntExtra("districtIndex", 0);
			mCurrentCuisineIndex = intent.getIntExtra("cuisineIndex", 0);
			int bookStatus = intent
					.getIntExtra("bookStatus", -1);
			// Maps the intent's booking flag to a dialog index: 1 selects item 1, 0 selects item
			// 2, and a missing or other value selects item 0, which sends no bookingStatus.
			switch (bookStatus) {
			case 0:
				// 非特约商家
				mCurrentBookStatusIndex = 2;
				break;
			case 1:
				// 特约商家
				mCurrentBookStatusIndex = 1;
				break;
			default:
				mCurrentBookStatusIndex = 0;
			}
		}

		SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this,
				"com.welnelio.restaurant.SearchSuggestionRestaurantProvider",
				SearchSuggestionRestaurantProvider.MODE);
		// Records the keyword with the recent-suggestions provider so the search bar can offer it
		// again.
		suggestions.saveRecentQuery(mSearchKeyword, null);

		// 查找构件
		mLvRestaurant = (ListView) findViewById(R.id.lvRestaurant);
		mTvTitle = (TextView) findViewById(R.id.tvTitle);
		mViewMap = findViewById(R.id.layoutMap);
		mViewDistrict = findViewById(R.id.layoutDistrict);
		mViewCuisine = findViewById(R.id.layoutCuisine);
		mViewBookStatus = findViewById(R.id.layoutBookStatus);
		mBtnSort = (Button) findViewById(R.id.btnSort);

		mTvDistrict = (TextView) findViewById(R.id.tvDistrict);
		mTvCuisine = (TextView) findViewById(R.id.tvCuisine);
		mTvBookStatus = (TextView) findViewById(R.id.tvBookStatus);

		mSpcBottom = (SwitchPageControl) findViewById(R.id.spcBottom);

		mTvDistrict.setText(mDistrictArray[mCurrentDistrictIndex]);
		mTvCuisine.setText(mCuisineArray[mCurrentCuisineIndex]);
		mTvBookStatus.setText(mBookStatusArray[mCurrentBookStatusIndex]);
		mBtnSort.setText(mSortArray[mCurrentSortIndex]);

		// 添加事件
		mLvRestaurant.setOnItemClickListener(this);

		// 监听处理
		mViewMap.setOnClickListener(this);
		mViewDistrict.setOnClickListener(this);
		mViewCuisine.setOnClickListener(this);
		mViewBookStatus.setOnClickListener(this);
		mBtnSort.setOnClickListener(this);

		// 翻页控件
		mSpcBottom
				.setOnSwitchPageListener(new SwitchPageControl.OnSwitchPageListener() {
					public void onSwitchPage(int pageIndex) {
						startSearch(pageIndex);
					}
				});

		// Pages are 1-based, so this first request loads page 1.
		startSearch(mCurrentPageIndex + 1);
	}

	/**
	 * Cancels an unfinished earlier task with interruption before starting a new one, so a slow
	 * older response does not overwrite the list.
	 */
	private void startSearch(int pageIndex) {
		if (mGetRestaurantTask != null
				&& mGetRestaurantTask.getStatus() != AsyncTask.Status.FINISHED) {
			mGetRestaurantTask.cancel(true);
		}
		mGetRestaurantTask = new GetRestaurantTask();
		mGetRestaurantTask.execute(pageIndex);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		switch (id) {
		case MAX_PAGE_INDEX_ID:
			builder.setMessage("尊敬的用户，目前商家搜索结果已显示到我们软件系统设定的最大值，请点击屏幕上方的筛选条件栏增加筛选条件以便尽快找到符合您条件的餐馆。");
			builder.setPositiveButton("确定", null);
			dialog = builder.create();
			break;
		case Constant.NODATA:
			// 只有关键字、没有筛选条件的首次搜索为空时，上报并提示报料
			if (mSearchKeyword != null && !mSearchKeyword.equals("")
					&& mCurrentDistrictIndex == 0 && mCurrentCuisineIndex == 0
					&& mCurrentBookStatusIndex == 0
					&& mCurrentPageIndex == 0) {
				// Reports the empty keyword to the server in the background while the dialog
				// offers a report screen. Both buttons finish this activity.
				new CheckNullTask().execute();

				builder.setMessage("抱歉，暂无符合条件的查询结果。我们将会尽快提供符合条件的相关信息，欢迎您报料相关商家信息。");
				builder.setPositiveButton("进行报料",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								finish();
								Intent intent = new Intent(
										SearchResultActivity.this,
										BaoliaoActivity.class);
								intent.putExtra("searchKeyword", mSearchKeyword);
								startActivity(intent);
							}
						});
				builder.setNegativeButton("以后再说",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						});
			} else {
				// 未取到商家列表
				builder.setMessage("对不起，没有找到相关数据");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								restorePreFilters();
							}
						});
				// Not cancelable, so the dialog closes only through its button, which runs
				// restorePreFilters.
				builder.setCancelable(false);
			}
			dialog = builder.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent;
		switch (parent.getId()) {
		case R.id.lvRestaurant:
			intent = new Intent(SearchResultActivity.this, DetailActivity.class);
			// position indexes mRestaurantList directly, the same list object the adapter
			// displays.
			intent.putExtra("restaurantId", mRestaurantList.get(position)
					.getRestaurantId());
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layoutDistrict:
			if (mDistrictArray != null && mDistrictArray.length != 0
					&& mShowDialog) {
				new AlertDialog.Builder(this)
						.setTitle("选择区域")
						.setSingleChoiceItems(mDistrictArray,
								mCurrentDistrictIndex,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										// Picking the current district again just closes the
										// dialog and sends no new request.
										if (whichButton != mCurrentDistrictIndex) {
											mPreDistrictIndex = mCurrentDistrictIndex;
											// Marks the other filters as unchanged, so a failed or
											// empty search rolls back only the district.
											mPreBookStatusIndex = -1;
											mPreCuisineIndex = -1;

											mCurrentDistrictIndex = whichButton;
											mTvDistrict
													.setText(mDistrictArray[whichButton]);
											// Any filter change restarts from page 1.
											startSearch(1);
										}
										dialog.dismiss();
									}
								}).show();
			}
			break;
		case R.id.layoutCuisine:
			if (mCuisineArray != null && mCuisineArray.length != 0
					&& mShowDialog) {
				new AlertDialog.Builder(this)
						.setTitle("选择菜系")
						.setSingleChoiceItems(mCuisineArray,
								mCurrentCuisineIndex,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										if (whichButton != mCurrentCuisineIndex) {
											mPreCuisineIndex = mCurrentCuisineIndex;
											mPreBookStatusIndex = -1;
											mPreDistrictIndex = -1;
											mCurrentCuisineIndex = whichButton;
											mTvCuisine
													.setText(mCuisineArray[whichButton]);
											startSearch(1);
										}
										dialog.dismiss();
									}
								}).show();
			}
			break;
		case R.id.layoutBookStatus:
			if (mShowDialog) {
				new AlertDialog.Builder(this)
						.setTitle("特约商家")
						.setSingleChoiceItems(mBookStatusArray,
								mCurrentBookStatusIndex,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										if (which != mCurrentBookStatusIndex) {
											mPreBookStatusIndex = mCurrentBookStatusIndex;
											mPreCuisineIndex = -1;
											mPreDistrictIndex = -1;
											mCurrentBookStatusIndex = which;
											mTvBookStatus
													.setText(mBookStatusArray[which]);
											startSearch(1);
										}
										dialog.dismiss();
									}
								}).show();
			}
			break;
		case R.id.btnSort:
			if (mShowDialog) {
				new AlertDialog.Builder(this)
						.setTitle("排序方式")
						.setSingleChoiceItems(mSortArray, mCurrentSortIndex,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// Sort keeps no previous value, so restorePreFilters
										// leaves a newly chosen sort in place after a failed
										// search.
										if (which != mCurrentSortIndex) {
											mCurrentSortIndex = which;
											mBtnSort.setText(mSortArray[which]);
											startSearch(1);
										}
										dialog.dismiss();
									}
								}).show();
			}
			break;
		case R.id.layoutMap:
			Intent intent = new Intent(SearchResultActivity.this,
					RestaurantListMapActivity.class);
			// Hands the map only the restaurants of the page now loaded.
			intent.putExtra("RestaurantList",
					(ArrayList<RestaurantInfo>) mRestaurantList);
			startActivity(intent);
			StatApi.onEvent(this, "MapMode");
			break;
		}
	}

	// 取得商家列表
	// 恢复上次的筛选条件
	private void restorePreFilters() {
		// Skips each filter marked -1 and puts the others back in both label and index. The next
		// search then uses the restored values.
		if (mPreDistrictIndex != -1) {
			mTvDistrict
					.setText(mDistrictArray[mPreDistrictIndex]);
			mCurrentDistrictIndex = mPreDistrictIndex;
		}
		if (mPreCuisineIndex != -1) {
			mTvCuisine
					.setText(mCuisineArray[mPreCuisineIndex]);
			mCurrentCuisineIndex = mPreCuisineIndex;
		}
		if (mPreBookStatusIndex != -1) {
			mTvBookStatus
					.setText(mBookStatusArray[mPreBookStatusIndex]);
			mCurrentBookStatusIndex = mPreBookStatusIndex;
		}

		// The list was hidden in onPreExecute, so it must be shown again here.
		if (mLvRestaurant != null) {
			mLvRestaurant.setVisibility(View.VISIBLE);
		}
	}

	private class GetRestaurantTask extends
			AsyncTask<Integer, Void, DataSet<RestaurantInfo>> {
		private int pageIndex;
		private Dialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Cancelling the progress dialog cancels whatever task mGetRestaurantTask now holds
			// and brings the list back.
			if (mShowDialog) {
				dialog = ProgressDialog.show(SearchResultActivity.this,
						"提示", "加载中...", true, true,
						new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								dialog.dismiss();
								if (mGetRestaurantTask != null
										&& mGetRestaurantTask.getStatus() != AsyncTask.Status.FINISHED) {
									mGetRestaurantTask.cancel(true);
								}
								mLvRestaurant.setVisibility(View.VISIBLE);
							}
						});
				dialog.setCancelable(true);
			}
			// Stays hidden until onPostExecute succeeds, restorePreFilters runs, or the user
			// cancels loading.
			mLvRestaurant.setVisibility(View.GONE);
		}

		@Override
		protected DataSet<RestaurantInfo> doInBackground(Integer... params) {
			DataSet<RestaurantInfo> result = null;
			pageIndex = params[0];
			// With no network the task returns null, so onPostExecute restores the previous
			// filters after the base handler deals with the message.
			if (!CommTools.isNetworkAvailable(SearchResultActivity.this)) {
				Message msg = new Message();
				msg.what = Constant.NETWORKUNAVAILABLE;
				mHandler.sendMessage(msg);
			} else {
				String url = getString(R.string.restaurant_url);
				HashMap<String, String> hashParams = new HashMap<String, String>();
				hashParams.put("method", "search");

				HashMap<String, String> hashReq = new HashMap<String, String>();
				hashReq.put("version", "1.1");
				hashReq.put("cityCode",
						((CTApplication) getApplication()).getCurrentCityCode());
				if (mSearchKeyword != null && !mSearchKeyword.equals("")) {
					hashReq.put("keyWord", mSearchKeyword);
				}
				if (mCurrentBookStatusIndex > 0) {
					hashReq.put(
							"bookingStatus",
							CommTools.getBookStatus(mCurrentBookStatusIndex)
									+ "");
				}
				// For example, district index 3 sends the id of mDistrictList element 2.
				if (mCurrentDistrictIndex > 0) {
					hashReq.put("districtId", mDistrictList.get(
							mCurrentDistrictIndex - 1).getDistrictId());
				}
				if (mCurrentCuisineIndex > 0) {
					hashReq.put("cuisineFirstId", mCuisineList.get(
							mCurrentCuisineIndex - 1).getCuisineFirstId());
				}
				// Sort 0 sends no order key. Items 1 and 2 order by attention count with values
				// "0" and "1", and items 3 and 4 order by average cost with values "1" and "0".
				switch (mCurrentSortIndex) {
				case 1:
					hashReq.put("orderByAttentionCount", "0");
					break;
				case 2:
					hashReq.put("orderByAttentionCount", "1");
					break;
				case 3:
					hashReq.put("orderByAvgCost", "1");
					break;
				case 4:
					hashReq.put("orderByAvgCost", "0");
					break;
				}
				hashReq.put("pageSize", "" + PAGE_SIZE);
				hashReq.put("pageIndex", pageIndex + "");
				hashReq.put("provinceCode",
						((CTApplication) getApplication())
								.getCurrentProvinceCode());
				// The whole filter map is serialized as one JSON string under "req", next to the
				// method name "search".
				hashParams.put("req", CommTools.getJSONObjectString(hashReq)
						.toString());

				try {
					String strResult = HttpHelper.doRequestForString(
							SearchResultActivity.this, url, 0,
							hashParams);

					result = RestaurantParser.parseRestaurantList(strResult);
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = Constant.UNKNOWERROR;
					mHandler.sendMessage(msg);
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(DataSet<RestaurantInfo> result) {
			super.onPostExecute(result);
			if (result != null && result.getList() != null
					&& result.getList().size() > 0) {
				// Refills the existing list in place, so an adapter built on it sees the new rows
				// after notifyDataSetChanged. The adapter is reset only when the list is created
				// the first time.
				if (mRestaurantList != null) {
					mRestaurantList.clear();
					mRestaurantList.addAll(result.getList());
				} else {
					mRestaurantList = result.getList();
					mRestaurantAdapter = null;
				}

				mCurrentPageIndex = pageIndex;
				int totalRowCount = result.getRowCount();
				// Rounds up. For example, 45 rows give (44)/20+1 = 3 pages, and 40 rows give
				// 39/20+1 = 2.
				int totalPageCount = (totalRowCount - 1) / PAGE_SIZE + 1;
				mTotalPageCount = totalPageCount > MAX_PAGE_INDEX ? MAX_PAGE_INDEX
						: totalPageCount;

				mTvTitle.setText("搜索【" + totalRowCount + "户商家】");
				mSpcBottom.setPageParams(mTotalPageCount, mCurrentPageIndex);
				if (mRestaurantAdapter == null) {
					mRestaurantAdapter = new RestaurantAdapter(
							SearchResultActivity.this, mRestaurantList, RestaurantAdapter.TYPE_SEARCH_RESULT_LIST);
					mLvRestaurant.setAdapter(mRestaurantAdapter);
				} else {
					mRestaurantAdapter.clearImageCache();
					mRestaurantAdapter.notifyDataSetChanged();
				}
				mLvRestaurant.setSelection(0);
				mLvRestaurant.setVisibility(View.VISIBLE);

				// Warns once the user reaches page 99 while the server reports more pages than
				// that.
				if (mCurrentPageIndex == MAX_PAGE_INDEX
						&& mCurrentPageIndex < totalPageCount) {
					Message msg = new Message();
					msg.what = MAX_PAGE_INDEX_ID;
					mHandler.sendMessage(msg);
				}
			} else if (result != null) {
				Message msg = new Message();
				msg.what = Constant.NODATA;
				mHandler.sendMessage(msg);
			} else {
				restorePreFilters();
			}
			// Closes the progress dialog on every branch.
			if (dialog != null) {
				dialog.dismiss();
			}
		}

	}

	/**
	 * Runs on the main thread. Messages posted from doInBackground reach the dialogs through it,
	 * and codes not handled here go to the base handler.
	 */
	Handler mHandler = mController.new BaseHandler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constant.NODATA:
				// Removing the cached managed dialog makes onCreateDialog rebuild it, so it
				// reflects the keyword and filters in force now.
				removeDialog(Constant.NODATA);
				if (mShowDialog) {
					showDialog(Constant.NODATA);
				}
				break;
			case MAX_PAGE_INDEX_ID:
				if (mShowDialog) {
					showDialog(MAX_PAGE_INDEX_ID);
				}
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	};

	/**
	 * Reports an empty keyword search to the server without waiting for a reply. It sends the
	 * keyword, province and city ids, phone identifiers and model.
	 */
	private class CheckNullTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// 上报给服务器
			String url = getString(R.string.restaurant_baoliao_url);
			HashMap<String, String> hashParams = new HashMap<String, String>();
			hashParams.put("method", "insert");
			HashMap<String, String> hashReq;

			hashReq = new HashMap<String, String>();
			hashReq.put("version", "1.0");
			hashReq.put("provinceId",
					((CTApplication) getApplication()).getCurrentProvinceId());
			hashReq.put("cityId",
					((CTApplication) getApplication()).getCurrentCityId());
			hashReq.put("type", "2");
			hashReq.put("keyWord", mSearchKeyword);
			hashReq.put("imsi", PhoneUtil.getImsi(SearchResultActivity.this));
			hashReq.put("meid", PhoneUtil.getEsn(SearchResultActivity.this));
			hashReq.put("model", PhoneUtil.getModel());
			hashReq.put("osPlatform", "0");
			hashParams.put("req", CommTools.getJSONObjectString(hashReq)
					.toString());
			try {
				HttpHelper.doRequestForString(SearchResultActivity.this, url,
						0, hashParams);
			} catch (Exception e) {
				// Any failure is dropped, so the user sees no error from this report.
				e.fillInStackTrace();
			}
			return null;
		}
	}
}
