/*
 * Shows a paged list of coupon merchants for the current city, filtered by district, cuisine and
 * booking status, and by a keyword when started from a search intent. onCreate reads the filters
 * from the intent and loads page 1. Each filter dialog, and scrolling the loading footer into
 * view, calls startSearch, which cancels any running GetCouponTask and starts a new one. The task
 * builds a JSON request in the background, then replaces (page 1) or extends the list, updates the
 * title and footer, and binds or refreshes CouponAdapter. Previous filter and page indexes are
 * kept so the no-data dialog can restore them.
 */
package com.welnelio.restaurant.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.provider.SearchRecentSuggestions;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welnelio.restaurant.RestaurantDetailActivity;
import com.welnelio.restaurant.view.adapter.CouponAdapter;
import com.welnelio.restaurant.comm.CTApplication;
import com.welnelio.restaurant.comm.Constant;
import com.welnelio.restaurant.view.comm.CommTools;
import com.welnelio.restaurant.view.comm.CouponInfo;
import com.welnelio.restaurant.entity.CuisineInfo;
import com.welnelio.restaurant.entity.DataSet;
import com.welnelio.restaurant.entity.DistrictInfo;
import com.welnelio.restaurant.view.parser.CouponParser;
import com.welnelio.restaurant.view.provider.SearchSuggestionRestaurantProvider;
import com.welnelio.shareModule.BaseActivity;
import com.welnelio.shareModule.http.HttpHelper;

import java.util.HashMap;
import java.util.List;

public class CouponActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		AbsListView.OnScrollListener, View.OnClickListener {

	private ImageView mImgSearch;
	private ListView mLvCoupon;
	private TextView mTvTitle;
	private View mViewDistrict;
	private View mViewCuisine;
	private View mViewBookStatus;
	private TextView mTvDistrict;
	private TextView mTvCuisine;
	private TextView mTvBookStatus;
	private View mViewFilter;

	private CouponAdapter mCouponAdapter;

	/**
	 * Positions into mDistrictArray, mCuisineArray and mBookStatusArray; 0 sends no filter for
	 * that field in the request.
	 */
	private int mCurrentDistrictIndex = 0;
	private int mCurrentCuisineIndex = 0;
	private int mCurrentBookStatusIndex = 0;

	/**
	 * Filter values before the last change, restored by the no-data dialog; -1 marks a filter that
	 * the last change did not touch, so it is not restored.
	 */
	private int mPreDistrictIndex = 0;
	private int mPreCuisineIndex = 0;
	private int mPreBookStatusIndex = 0;

	private List<DistrictInfo> mDistrictList;
	private List<CuisineInfo> mCuisineList;

	private String[] mDistrictArray;
	private String[] mCuisineArray;
	private String[] mBookStatusArray;

	private String mSearchKeyword;

	private List<CouponInfo> mCouponList;

	/**
	 * Adapter position of the last visible row, set on every scroll and compared with the adapter
	 * count to detect that the footer row is showing.
	 */
	private int mShowLastItemIndex;
	/**
	 * Last page that loaded data; 0 means a fresh search, which is the only case where the
	 * progress dialog is shown.
	 */
	private int mCurrentPageIndex = 0;
	private int mPrePageIndex = 0;
	private View mFootView;
	private boolean mHasFooterView = false;
	/**
	 * False while a GetCouponTask is between onPreExecute and onPostExecute, so scrolling does not
	 * start a second page load.
	 */
	private boolean mGetDataComplete = true;
	/**
	 * Row tapped last, used to update that coupon when the detail screen returns.
	 */
	private int mClickPostion = -1;

	private static final int DETAIL_ACTIVITY = 10;

	private GetCouponTask mGetCouponTask;
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon);

		mDistrictList = com.welnelio.restaurant.comm.CommTools.getDistrictList(this);
		mDistrictArray = com.welnelio.restaurant.comm.CommTools.getDistrictArray(this);
		mCuisineList = CommTools.getCuisineList(this);
		mCuisineArray = CommTools.getCuisineArray(this);
		mBookStatusArray = getResources().getStringArray(
				R.array.book_status_items);

		Intent intent = getIntent();

		// A search intent carries only a keyword, so the filters stay at index 0 and the query is
		// stored in the recent-suggestion provider.
		if (intent.getAction() != null
				&& intent.getAction().equals(Intent.ACTION_SEARCH)) {
			mSearchKeyword = intent.getStringExtra(SearchManager.QUERY);
			SearchRecentSuggestions suggestions = new SearchRecentSuggestions(
					this,
					"com.welnelio.restaurant.SearchSuggestionRestaurantProvider",
					SearchSuggestionRestaurantProvider.MODE);
			suggestions.saveRecentQuery(mSearchKeyword, null);
		} else {
			// 非搜索动作时，使用传入的筛选参数
			mCurrentDistrictIndex = intent.getIntExtra("districtIndex", 0);
			mCurrentCuisineIndex = intent.getIntExtra("cuisineIndex", 0);
			int bookStatus = intent.getIntExtra("bookStatus", -1);
			/*
			 * 传入的bookStatus映射为筛选项下标：-1为全部，1为第1项，0为第2项
			 */
			switch (bookStatus) {
			case 0:
				mCurrentBookStatusIndex = 2;
				break;
			case 1:
				mCurrentBookStatusIndex = 1;
				break;
			case -1:
				mCurrentBookStatusIndex = 0;
				break;
			// Any other bookStatus keeps the default index 0.
			default:
				break;
			}
		}

		mImgSearch = (ImageView) findViewById(R.id.imgSearch);
		mLvCoupon = (ListView) findViewById(R.id.lvCoupon);
		mTvTitle = (TextView) findViewById(R.id.tvTitle);
		mViewDistrict = findViewById(R.id.layoutDistrict);
		mViewCuisine = findViewById(R.id.layoutCuisine);
		mViewBookStatus = findViewById(R.id.layoutBookStatus);
		mTvDistrict = (TextView) findViewById(R.id.tvDistrict);
		mTvCuisine = (TextView) findViewById(R.id.tvCuisine);
		mTvBookStatus = (TextView) findViewById(R.id.tvBookStatus);
		mViewFilter = findViewById(R.id.layoutFilter);

		// The indexes from the intent are used unchecked, so they must lie within each array.
		mTvDistrict.setText(mDistrictArray[mCurrentDistrictIndex]);
		mTvCuisine.setText(mCuisineArray[mCurrentCuisineIndex]);
		mTvBookStatus.setText(mBookStatusArray[mCurrentBookStatusIndex]);

		mImgSearch.setOnClickListener(this);
		mLvCoupon.setOnItemClickListener(this);
		mLvCoupon.setOnScrollListener(this);
		mViewDistrict.setOnClickListener(this);
		mViewCuisine.setOnClickListener(this);
		mViewBookStatus.setOnClickListener(this);

		// Page index 0 plus 1 starts the first load; hiding the filter bar afterwards does not
		// stop that search.
		startSearch(mCurrentPageIndex + 1);
		if (!CommTools.isBusinessOpen(this,
				((CTApplication) getApplication()).getCurrentCityCode())) {
			mViewFilter.setVisibility(View.GONE);
		}
	}

	/**
	 * A page 1 request saves the current page in mPrePageIndex and resets it to 0, so the progress
	 * dialog is shown and a no-data result can restore the old page.
	 */
	private void startSearch(int pageIndex) {
		if (pageIndex == 1) {
			mPrePageIndex = mCurrentPageIndex;
			mCurrentPageIndex = 0;
		}

		// A cancelled AsyncTask does not reach onPostExecute, so only the newest request updates
		// the list.
		if (mGetCouponTask != null
				&& mGetCouponTask.getStatus() != AsyncTask.Status.FINISHED) {
			mGetCouponTask.cancel(true);
		}
		mGetCouponTask = new GetCouponTask();
		mGetCouponTask.execute(pageIndex);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgSearch:
			onSearchRequested();
			break;

		case R.id.layoutDistrict:
			if (mDistrictArray != null && mDistrictArray.length != 0
					&& mShowDialog) {
				new AlertDialog.Builder(this)
						.setTitle("选择区域")
						.setSingleChoiceItems(mDistrictArray,
								mCurrentDistrictIndex,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int whichButton) {
										// Choosing the already selected item only closes the
										// dialog.
										if (whichButton != mCurrentDistrictIndex) {
											mPreDistrictIndex = mCurrentDistrictIndex;
											// Only the district is marked for restoring; cuisine
											// and booking status get -1 so a no-data result
											// reverts just this change.
											mPreBookStatusIndex = -1;
											mPreCuisineIndex = -1;
											mCurrentDistrictIndex = whichButton;
											mTvDistrict
													.setText(mDistrictArray[whichButton]);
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

									@Override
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

									@Override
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
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, firstVisibleItem 5 and visibleItemCount 6 give 10.
		mShowLastItemIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// With 10 coupons the rows are 0 to 9 and the footer is 10, so a last visible index equal
		// to getCount means the footer is on screen; without a footer the index never reaches the
		// count and no further page loads.
		if (mCouponAdapter != null
				&& mShowLastItemIndex == mCouponAdapter.getCount()
				&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& mGetDataComplete) {

			startSearch(mCurrentPageIndex + 1);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The footer row is skipped; with no header rows, position indexes mCouponList directly.
		if (view != mFootView) {
			mClickPostion = position;
			Intent intent = new Intent(CouponActivity.this,
					RestaurantDetailActivity.class);
			intent.putExtra("RestaurantId", mCouponList.get(position).getCompanyId());
			intent.putExtra("CouponInfo", mCouponList.get(position));
			intent.putExtra("Type", 1);
			startActivityForResult(intent, DETAIL_ACTIVITY);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case DETAIL_ACTIVITY:
			// 详情页返回时更新该优惠券的下载次数
			if (resultCode == Activity.RESULT_OK && data != null) {
				int downloadCount = data.getIntExtra("couponDownloadCount", 0);
				// A count of 0 is treated as no change, and the list is left as is.
				if (downloadCount == 0 || mCouponList == null
						|| mCouponAdapter == null) {
					return;
				}
				mCouponList.get(mClickPostion).setDownloadCount(downloadCount);
				mCouponAdapter.notifyDataSetChanged();
			}
			break;

		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (id) {
		case Constant.NODATA:
			builder.setTitle("提示");
			builder.setMessage("对不起，没有找到相关数据");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Example: district changed from 2 to 5 with no results, so mPreDistrictIndex
					// is 2, the others are -1, and only the district label and index go back to 2.
					if (mPreDistrictIndex != -1) {
						mTvDistrict.setText(mDistrictArray[mPreDistrictIndex]);
						mCurrentDistrictIndex = mPreDistrictIndex;
					}
					if (mPreCuisineIndex != -1) {
						mTvCuisine.setText(mCuisineArray[mPreCuisineIndex]);
						mCurrentCuisineIndex = mPreCuisineIndex;
					}
					if (mPreBookStatusIndex != -1) {
						mTvBookStatus
								.setText(mBookStatusArray[mPreBookStatusIndex]);
						mCurrentBookStatusIndex = mPreBookStatusIndex;
					}
					// mPrePageIndex was saved by startSearch(1), so later scrolling continues from
					// the page that is still shown.
					mCurrentPageIndex = mPrePageIndex;

					if (mLvCoupon != null) {
						mLvCoupon.setVisibility(View.VISIBLE);
					}
				}
			});
			dialog = builder.create();
			// Not cancelable, so the filter restore above always runs when the dialog closes.
			dialog.setCancelable(false);
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	class GetCouponTask extends AsyncTask<Integer, Void, DataSet<CouponInfo>> {

		/**
		 * Requested page, set in doInBackground and read in onPostExecute to decide between
		 * replacing and appending.
		 */
		private Integer pageNum;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mGetDataComplete = false;
			// Only a fresh search shows a blocking progress dialog; cancelling it also cancels the
			// running task.
			if (mCurrentPageIndex == 0&&mShowDialog) {
				dialog = ProgressDialog.show(CouponActivity.this, "提示",
						"加载中", true, true, new DialogInterface.OnCancelListener() {
					
							@Override
							public void onCancel(DialogInterface dialog) {
								dialog.dismiss();
								if (mGetCouponTask != null
										&& mGetCouponTask.getStatus() != Status.FINISHED) {
									mGetCouponTask.cancel(true);

							}
						}
					});
					dialog.setCancelable(true);
				}
			}
			@Override
			protected DataSet<CouponInfo> doInBackground(Integer... params) {
				pageNum = params[0];
				Message msg = new Message();
				DataSet<CouponInfo> coupons = null;
				// Without a network the task returns null, so onPostExecute leaves the list
				// unchanged and only clears the dialog and the busy flag.
				if (!CommTools.isNetworkAvailable(CouponActivity.this)) {
					msg.what = Constant.NETWORKUNAVAILABLE;
					mHandler.sendMessage(msg);
					return null;
				}
				try {
					String methodUrl = getString(R.string.coupon_url);
					HashMap<String, String> hashParams = new HashMap<String, String>();
					hashParams.put("method", "searchByRegion");
					HashMap<String, String> hashReq = new HashMap<String, String>();
					hashReq.put("version", "1.1");
					hashReq.put(
							"provinceId",
							((CTApplication) getApplication())
									.getCurrentProvinceId());
					hashReq.put("cityId", ((CTApplication) getApplication())
							.getCurrentCityId());

					if (mSearchKeyword != null && !mSearchKeyword.equals("")) {
						hashReq.put("keyWord", mSearchKeyword);
					}
					if (mCurrentBookStatusIndex > 0) {
						hashReq.put("bookingStatus", String
								.valueOf(CommTools
										.getBookStatus(mCurrentBookStatusIndex)));
					}
					// Index 0 is the all option, so array index n reads list entry n-1; for
					// example district index 3 sends the id of mDistrictList entry 2; cuisine
					// follows the same rule.
					if (mCurrentDistrictIndex > 0) {
						hashReq.put("districtId",
								mDistrictList.get(mCurrentDistrictIndex - 1)
										.getDistrictId());
					}
					if (mCurrentCuisineIndex > 0) {
						hashReq.put("cuisineFirstId",
								mCuisineList.get(mCurrentCuisineIndex - 1)
										.getCuisineFirstId());
					}
					hashReq.put("type", "1");
					// Pages are 1-based and fixed at 10 rows, which is also the footer threshold
					// in onPostExecute.
					hashReq.put("pageIndex", pageNum.toString());
					hashReq.put("pageSize", "10");
					hashReq.put("provinceCode",
							((CTApplication) getApplication())
									.getCurrentProvinceCode());
					hashParams.put("req", CommTools
							.getJSONObjectString(hashReq).toString());
					String response = HttpHelper.doRequestForString(
							CouponActivity.this, methodUrl,
							0, hashParams);
					// A parse failure reports an unknown error and returns null without trying the
					// emptiness checks below.
					try {
						coupons = CouponParser.parseCouponList(response);
					} catch (Exception ex) {
						ex.printStackTrace();
						msg.what = Constant.UNKNOWERROR;
						mHandler.sendMessage(msg);
						return null;
					}

					// An empty first page, or an empty later page while no list is loaded, reports
					// no data and returns null; an empty later page on top of loaded rows is
					// returned as is and ignored by onPostExecute, which ends paging silently.
					if (coupons == null || coupons.getList() == null
							|| coupons.getList().size() == 0) {
						if (pageNum == 1 || mCouponList == null || mCouponList.size()==0) {
							msg.what = Constant.NODATA;
							mHandler.sendMessage(msg);
							coupons = null;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Errors from the request follow the same rule: reported only when nothing is
					// shown yet, otherwise the task returns null quietly.
					if (coupons == null || coupons.getList() == null
							|| coupons.getList().size() == 0) {
						if (pageNum == 1 || mCouponList == null || mCouponList.size()==0) {
							msg.what = Constant.UNKNOWERROR;
							mHandler.sendMessage(msg);
							coupons = null;
						}
					}
				}
				return coupons;
			}

			@Override
			protected void onPostExecute(DataSet<CouponInfo> result) {
				super.onPostExecute(result);
				if (result != null && result.getList() != null
						&& result.getList().size() > 0) {
					// Page 1 drops the adapter so a new one is built on the new list; later pages
					// append to mCouponList and refresh the existing adapter.
					if (pageNum == 1) {
						mCouponAdapter = null;
						mCouponList = result.getList();
					} else {
						mCouponList.addAll(result.getList());
					}
					// Set only on a non-empty result, so a failed or empty page is requested again
					// on the next scroll.
					mCurrentPageIndex = pageNum;

					// Total merchant count from the server, not the number of rows loaded so far.
					int totalSize = result.getRowCount();
					mTvTitle.setText("优惠券【" + totalSize + "户商家】");

					// 没有下一页内容时，则隐藏footView
					if (mFootView == null) {
						LayoutInflater infalter = LayoutInflater
								.from(CouponActivity.this);
						mFootView = infalter.inflate(R.layout.page_loading,
								null);
						// The footer is inflated once and added only when more than one 10-row
						// page exists.
						if (totalSize > 10 && mHasFooterView == false) {
							mLvCoupon.addFooterView(mFootView);
							mHasFooterView = true;
						}
					} else {
						if (totalSize > 10 && mHasFooterView == false) {
							mLvCoupon.addFooterView(mFootView);
							mHasFooterView = true;
						}
						// Example: totalSize 25 with 25 rows loaded removes the footer; with 20
						// loaded it stays visible for the next page.
						if (totalSize < 10 || totalSize <= mCouponList.size()) {
							mFootView.setVisibility(View.GONE);
							mLvCoupon.removeFooterView(mFootView);
							mHasFooterView = false;
						} else {
							mFootView.setVisibility(View.VISIBLE);
						}
					}

					if (mCouponAdapter == null) {
						mCouponAdapter = new CouponAdapter(CouponActivity.this,
								mCouponList);
						mLvCoupon.setAdapter(mCouponAdapter);
					} else {
						mCouponAdapter.notifyDataSetChanged();
					}
				}
				// The progress dialog is dismissed and loading is re-enabled even when the result
				// was null or empty.
				if (dialog != null) {
					dialog.dismiss();
				}
				mGetDataComplete = true;
			}
		}

}
