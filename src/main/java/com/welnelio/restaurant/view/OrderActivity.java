/*
 * Shows the user's orders as a paged list, ten rows per request, and opens the detail screen for a
 * tapped row. startSearch starts a GetOrderTask, which fetches and parses one page off the main
 * thread. In onPostExecute the task replaces or extends mOrderList, updates the title with the
 * total row count, and adds or removes the loading footer. The scroll callbacks record the last
 * visible position and ask for the next page once scrolling stops at the footer. mGetDataComplete
 * is shared by the task and the scroll listener so that a new page load is not started while one
 * is still running.
 */
package com.welnelio.restaurant.view;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.welnelio.restaurant.view.adapter.OrderAdapter;
import com.welnelio.restaurant.view.comm.CommTools;
import com.welnelio.restaurant.view.comm.Constant;
import com.welnelio.restaurant.view.comm.DataSet;
import com.welnelio.restaurant.view.comm.OrderInfo;
import com.welnelio.restaurant.view.parser.OrderParser;
import com.welnelio.shareModule.BaseActivity;
import com.welnelio.shareModule.http.HttpHelper;
import com.welnelio.shareModule.utils.LoginUtil;

import java.util.HashMap;
import java.util.List;

public class OrderActivity extends BaseActivity implements AdapterView.OnItemClickListener ,
AbsListView.OnScrollListener{

	private TextView mTvTitle;
	/**
	 * Last page shown successfully, counted from 1; 0 means nothing has loaded yet, which is also
	 * the only case where the task shows a progress dialog.
	 */
	private int mCurrentPageIndex = 0;
	private ListView mLvOrder;
	private OrderAdapter mOrderAdapter;
	private List<OrderInfo> mOrderList;
	private GetOrderTask mGetOrderTask;
	private View mFootView;
	/**
	 * Position of the last visible row, written by onScroll and read when scrolling stops.
	 */
	private int mShowLastItemIndex;
	/**
	 * Tracks whether the footer is attached so it is added only once and removed only when
	 * present.
	 */
	private boolean mHasFooterView = false;
	/**
	 * False while a task runs, so idle scroll events cannot start an overlapping load.
	 */
	private boolean mGetDataComplete = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order);
		mLvOrder = (ListView)findViewById(R.id.lvOrder);
		mTvTitle = (TextView)findViewById(R.id.tvTitle);
		mLvOrder.setOnItemClickListener(this);
		mLvOrder.setOnScrollListener(this);
		// Requests page 1, since mCurrentPageIndex starts at 0.
		startSearch(mCurrentPageIndex + 1);
	}
	
	/**
	 * Cancels any unfinished earlier task so that at most one page request is in flight; a
	 * cancelled AsyncTask skips onPostExecute, so its result is never applied.
	 */
	private void startSearch(int pageIndex) {
		if (mGetOrderTask != null
				&& mGetOrderTask.getStatus() != AsyncTask.Status.FINISHED) {
			mGetOrderTask.cancel(true);
		}
		mGetOrderTask = new GetOrderTask();
		mGetOrderTask.execute(pageIndex);
	}
	
	private class GetOrderTask extends AsyncTask<Integer, Void, DataSet<OrderInfo>> {
		
		private Dialog dialog;
		private Integer pageNum;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mGetDataComplete = false;
			// The blocking dialog appears only for the first load; later pages rely on the list
			// footer instead.
			if (mCurrentPageIndex == 0 && mShowDialog) {
				dialog = ProgressDialog.show(OrderActivity.this, "提示",
						"加载中...", true, true, new DialogInterface.OnCancelListener() {
							
							@Override
							public void onCancel(DialogInterface dialog) {
								dialog.dismiss();
								
								if (mGetOrderTask != null
										&& mGetOrderTask.getStatus() != Status.FINISHED) {
									mGetOrderTask.cancel(true);
								}
								
							}
						});
				dialog.setCancelable(true);
			}
		}

		@Override
		protected DataSet<OrderInfo> doInBackground(Integer... params) {
			// Kept in a field so onPostExecute can tell whether this page replaces the list or is
			// appended to it.
			pageNum = params[0];
			Message msg = new Message();
			DataSet<OrderInfo> dataSet = null;
			// When offline, a message goes to mHandler and null is returned, so onPostExecute
			// leaves the list unchanged.
			if (!CommTools.isNetworkAvailable(OrderActivity.this)) {
				// network unavailable
				msg.what = Constant.NETWORKUNAVAILABLE;
				mHandler.sendMessage(msg);
			} else {
					try {
						String url = getString(R.string.order_url);
						HashMap<String, String> hashParams = new HashMap<String, String>();
						hashParams.put("method", "list");
						HashMap<String, String> hashReq = new HashMap<String, String>();
						hashReq.put("version", "1.0");
						hashReq.put("custId", LoginUtil.getUserInfo(OrderActivity.this).custId);
						hashReq.put("pageIndex", pageNum.toString());
						hashReq.put("pageSize", "10");
						hashReq.put("provinceCode", "");
						hashParams.put("req", CommTools.getJSONObjectString(hashReq).toString());
						String result = HttpHelper.doRequestForString(
								OrderActivity.this, url, 0,
								hashParams);
						try {
							dataSet = OrderParser.parseOrderList(result);
						} catch (Exception e) {
							e.printStackTrace();
							// parse failure
							msg.what = Constant.UNKNOWERROR;
							mHandler.sendMessage(msg);
							return null;
						}
						// An empty page is reported as NODATA only for page 1 or while nothing is
						// shown yet; an empty later page is returned as is and onPostExecute
						// ignores it.
						if ((dataSet == null || dataSet.getList() == null || dataSet
								.getList().size() == 0)
								&& (pageNum == 1 || mOrderList == null || mOrderList
										.size() == 0)) {
							// nothing to show
							msg.what = Constant.NODATA;
							mHandler.sendMessage(msg);
							dataSet = null;
						}
					} catch (Exception e) {
						e.printStackTrace();
						// A failed request is reported only under the same condition; otherwise
						// the rows already shown stay and the error passes silently.
						if ((dataSet == null || dataSet.getList() == null || dataSet
								.getList().size() == 0)
								&& (pageNum == 1 || mOrderList == null || mOrderList
										.size() == 0)) {
							msg.what = Constant.UNKNOWERROR;
							mHandler.sendMessage(msg);
							dataSet = null;
						}
					}
			}
			return dataSet;
		}
		
		@Override
		protected void onPostExecute(DataSet<OrderInfo> result) {
			super.onPostExecute(result);
			if (result != null && result.getList() != null && result.getList().size() > 0) {
				// Page 1 drops the old adapter so a new one is built around the new list.
				if (pageNum == 1) {
					mOrderAdapter = null;
					mOrderList = result.getList();
				} else {
					mOrderList.addAll(result.getList());
				}
				// The page index advances only after a non-empty page, so a failed page is
				// requested again on the next scroll to the end.
				mCurrentPageIndex = pageNum;
				int totalSize = result.getRowCount();
				mTvTitle.setText("我的订单【" + totalSize + "条订单】");
				if (mFootView == null) {
					LayoutInflater infalter = LayoutInflater.from(OrderActivity.this);
					mFootView = infalter.inflate(R.layout.page_loading, null);
					
					// The footer is attached only when the total exceeds one page of 10; for
					// example, a row count of 25 attaches it on the first load.
					if (totalSize > 10 && !mHasFooterView) {
						mLvOrder.addFooterView(mFootView);
						mHasFooterView = true;
					}
				} else {
					if (totalSize > 10 && !mHasFooterView) {
						mLvOrder.addFooterView(mFootView);
						mHasFooterView = true;
					}
					// On later pages the footer stays while rows remain: with 25 rows total it
					// stays after 20 are loaded and is removed once all 25 are.
					if (totalSize >= 10 && totalSize > mOrderList.size()) {
						mFootView.setVisibility(View.VISIBLE);
					} else {
						mFootView.setVisibility(View.GONE);
						mLvOrder.removeFooterView(mFootView);
						mHasFooterView = false;
					}
				}
				if (mOrderAdapter == null ) {
					mOrderAdapter = new OrderAdapter(OrderActivity.this, mOrderList);
					mLvOrder.setAdapter(mOrderAdapter);
				} else {
					mOrderAdapter.notifyDataSetChanged();
				}
			}
			if (dialog != null) {
				dialog.dismiss();
			}
			// Reset whether or not the page succeeded, so scrolling can retry.
			mGetDataComplete = true;
		}
	}



	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Last visible position; when the footer is attached and on screen, this is the position
		// just after the last row.
		mShowLastItemIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads the next page only when the last visible position equals the adapter's count, the
		// list has come to rest, and no load is running.
		if (mOrderAdapter != null && mShowLastItemIndex == mOrderAdapter.getCount()
				&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& mGetDataComplete) {
			startSearch(mCurrentPageIndex + 1);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Footer taps are ignored; since there is no header view, the position maps straight to
		// mOrderList.
		if (view != mFootView) {
			OrderInfo order = mOrderList.get(position);
			if (order != null) {
				Intent intent = new Intent(this, OrderDetailActivity.class);
				intent.putExtra("orderId", order.getOrderId());
				startActivity(intent);
			}
		}
	}
}
