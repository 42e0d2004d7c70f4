/*
 * Shows a restaurant's user comments in a list that loads ten at a time from the server. onCreate
 * reads the restaurant id and city from the intent, falling back to the current city, and requests
 * page 1 through startSearch. GetCommentTask fetches and parses one page in the background. Its
 * onPostExecute then replaces or extends mCommentList, puts the total count in the title and adds
 * or removes a loading footer. Scrolling onto the footer while no request is running asks for the
 * next page, and mCurrentPageIndex advances only when a page actually arrives.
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
import android.widget.ListView;
import android.widget.TextView;

import com.welnelio.restaurant.view.adapter.CommentAdapter;
import com.welnelio.restaurant.view.comm.CityInfo;
import com.welnelio.restaurant.view.comm.CommTools;
import com.welnelio.restaurant.view.comm.CommentInfo;
import com.welnelio.restaurant.view.comm.Constant;
import com.welnelio.restaurant.view.comm.DataSet;
import com.welnelio.restaurant.view.parser.CommentParser;
import com.welnelio.shareModule.BaseActivity;
import com.welnelio.shareModule.http.HttpHelper;

import java.util.HashMap;
import java.util.List;

public class CommentActivity extends BaseActivity implements AbsListView.OnScrollListener {

	private ListView mLvComment;
	private CommentAdapter mCommentAdapter;
	private TextView mTvTitle;
	private CityInfo mBelongCity;
	/**
	 * Last page successfully loaded; 0 means none yet, which also makes the task show its progress
	 * dialog.
	 */
	private int mCurrentPageIndex = 0;

	private List<CommentInfo> mCommentList;

	private View mFootView;
	/**
	 * List position of the last visible row, refreshed on every scroll callback.
	 */
	private int mShowLastItemIndex;
	private GetCommentTask mGetCommentTask;
	private String mRestaurantId;

	/** 是否已添加FooterView：用于判断FooterView是否需要添加、或移除FooterView */
	private boolean mHasFooterView = false;
	/**
	 * False while a GetCommentTask is running, so scrolling cannot start a second page request.
	 */
	private boolean mGetDataComplete = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment);
		Intent intent = getIntent();
		mBelongCity = (CityInfo)intent.getSerializableExtra("BelongCity");
		mRestaurantId = intent.getStringExtra("restaurantId");
		
		mLvComment = (ListView) findViewById(R.id.lvComment);
		mTvTitle = (TextView)findViewById(R.id.tvTitle);
		if(mBelongCity == null)
			mBelongCity = CommTools.getCurrentCity(CommentActivity.this);

		mLvComment.setOnItemClickListener(null);
		mLvComment.setOnScrollListener(this);
		startSearch(mCurrentPageIndex + 1);
	}

	/**
	 * 初始化查询
	 */
	private void startSearch(int pageIndex) {
		// Requesting page 1 resets the index, so the reload shows the progress dialog and the list
		// is rebuilt from scratch.
		if (pageIndex == 1) {
			mCurrentPageIndex = 0;
		}
		// Only one task runs at a time: an unfinished one is cancelled before the new page is
		// requested.
		if (mGetCommentTask != null
				&& mGetCommentTask.getStatus() != AsyncTask.Status.FINISHED) {
			mGetCommentTask.cancel(true);
		}
		mGetCommentTask = new GetCommentTask();
		mGetCommentTask.execute(pageIndex);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		mShowLastItemIndex = firstVisibleItem + visibleItemCount - 1;

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Data rows occupy positions 0 to getCount()-1, so a last visible position equal to
		// getCount() means the footer row is on screen; the next page loads once scrolling stops
		// there.
		if (mCommentAdapter != null
				&& mShowLastItemIndex == mCommentAdapter.getCount()
				&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& mGetDataComplete)
			startSearch(mCurrentPageIndex + 1);

	}

	class GetCommentTask extends AsyncTask<Integer, Void, DataSet<CommentInfo>> {

		Dialog dialog;
		private Integer pageNum;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mGetDataComplete = false;
			// Progress dialog only on the first load; later pages show none.
			if (mCurrentPageIndex == 0) {
				if(mShowDialog){
					dialog = ProgressDialog.show(CommentActivity.this, "提示",
							"加载中", true, true, new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									// Cancelling the dialog also cancels the running task.
									dialog.dismiss();
									// cancel AsyncTask
									if (mGetCommentTask != null
											&& mGetCommentTask.getStatus() != AsyncTask.Status.FINISHED) {
										mGetCommentTask.cancel(true);
									}
								}
							});
					dialog.setCancelable(true);
				}
			}
		}

		@Override
		protected DataSet<CommentInfo> doInBackground(Integer... params) {
			pageNum = params[0];
			DataSet<CommentInfo> dataSet;
			Message msg = new Message();
			// Each failure path sends one message to the inherited mHandler and returns null,
			// which onPostExecute treats as nothing to show.
			if (!CommTools.isNetworkAvailable(CommentActivity.this)) {
				msg.what = Constant.NETWORKUNAVAILABLE;
				mHandler.sendMessage(msg);
				return null;
			}
			String url = getString(R.string.comment_url);

			HashMap<String, String> hashParams = new HashMap<String, String>();
			hashParams.put("method", "search");

			HashMap<String, String> hashReq = new HashMap<String, String>();
			hashReq.put("version", "1.0");
			hashReq.put("restaurantId", mRestaurantId);
			hashReq.put("pageIndex", pageNum.toString());
			// A page size of 10 matches the threshold used for the footer in onPostExecute.
			hashReq.put("pageSize", "10");
			hashReq.put("provinceCode", mBelongCity.getProvinceCode());
			hashParams.put(
					"req",
					CommTools
					.getJSONObjectString(hashReq)
					.toString());

			try {
				String result = HttpHelper.doRequestForString(
						CommentActivity.this, url, 0,
						hashParams);
				dataSet = CommentParser.parseCommentList(result);
			} catch (Exception e) {
				e.printStackTrace();
				msg.what = Constant.UNKNOWERROR;
				mHandler.sendMessage(msg);
				return null;
			}
			// 如果没加载到数据提示
			if ((dataSet == null || dataSet.getList() == null || dataSet
					.getList().size() == 0)
					&& (pageNum == 1 || mCommentList == null || mCommentList
							.size() == 0)) {
				msg.what = Constant.NODATA;
				mHandler.sendMessage(msg);
				return null;
			}

			return dataSet;
		}

		@Override
		protected void onPostExecute(DataSet<CommentInfo> result) {
			super.onPostExecute(result);
			if (result != null && result.getList() != null
					&& result.getList().size() > 0) {
				// Page 1 replaces the list and drops the adapter so a fresh one is bound below;
				// later pages append and the existing adapter is notified.
				if (pageNum == 1) {
					mCommentAdapter = null;
					mCommentList = result.getList();
				} else {
					mCommentList.addAll(result.getList());
				}

				mCurrentPageIndex = pageNum;

				// Total row count reported by the server, not the number loaded so far.
				int totalSize = result.getRowCount();

				mTvTitle.setText("用户评论【" + totalSize + "条】");
				
				// On the first success the footer is inflated and added only when there is more
				// than one page; it is added before setAdapter is first called, an order older
				// ListView releases require.
				if (mFootView == null) {
					LayoutInflater infalter = LayoutInflater
							.from(CommentActivity.this);
					mFootView = infalter.inflate(R.layout.page_loading, null);
					if (totalSize > 10 && !mHasFooterView) {
						mLvComment.addFooterView(mFootView);
						mHasFooterView = true;
					}
				} else {
					if (totalSize > 10 && !mHasFooterView) {
						mLvComment.addFooterView(mFootView);
						mHasFooterView = true;
					}
					// The footer goes once everything is loaded: with 25 rows in total it stays
					// after pages 1 and 2 (10 and 20 loaded) and is removed after page 3 brings
					// the count to 25.
					if (totalSize < 10
							|| totalSize <= mCommentList.size()) {
						mFootView.setVisibility(View.GONE);
						mLvComment.removeFooterView(mFootView);
						mHasFooterView = false;
					} else {
						mFootView.setVisibility(View.VISIBLE);
					}

				}
				
				if (mCommentAdapter == null) {
					mCommentAdapter = new CommentAdapter(CommentActivity.this,
							mCommentList);

					// 链接Adapter
					mLvComment.setAdapter(mCommentAdapter);
					
				} else {
					mCommentAdapter.notifyDataSetChanged();
				}
			}
			if (dialog != null)
				dialog.dismiss();

			// Re-enables scroll paging whether or not this page brought data.
			mGetDataComplete = true;
		}

	}
}
