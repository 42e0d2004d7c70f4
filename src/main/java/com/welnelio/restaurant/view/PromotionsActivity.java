/*
 * Shows a paged list of promotions filtered by one of three status tabs, loading pages of ten over
 * HTTP in a background task. Tapping a tab sets mPromotionsType and reloads from page 1, while
 * scrolling to the footer row while idle asks for the next page. startSearch cancels any load
 * still running before it starts a new one. GetPromotionsTask's onPostExecute replaces or extends
 * mPromotionsList, advances mCurrentPageIndex and updates the title count and the footer row.
 * mGetDataComplete is false from onPreExecute until onPostExecute, so the scroll listener does not
 * start overlapping page loads.
 */
package com.welnelio.restaurant.view;

import android.app.AlertDialog;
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

import com.welnelio.restaurant.view.adapter.PromotionsAdapter;
import com.welnelio.restaurant.view.comm.CTApplication;
import com.welnelio.restaurant.view.comm.CommTools;
import com.welnelio.restaurant.view.comm.Constant;
import com.welnelio.restaurant.view.comm.DataSet;
import com.welnelio.restaurant.view.comm.PromotionsInfo;
import com.welnelio.restaurant.view.parser.PromotionsParser;
import com.welnelio.shareModule.BaseActivity;
import com.welnelio.shareModule.http.HttpHelper;

import java.util.HashMap;
import java.util.List;

/**
 * 活动列表
 */
public class PromotionsActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener, View.OnClickListener {

	/**
	 * Values of mPromotionsType; the current one is sent as the request's "flag" field.
	 */
	private static final int EVENT_REMIND = 1;
	private static final int EVENT_DO = 2;
	private static final int EVENT_DONE = 3;
	
	private ListView mLvPromotions;
	private TextView mTvTitle;
	private View mViewWillDo;
	private View mViewDoing;
	private View mViewDone;
	
	private GetPromotionsTask mGetPromotionsTask;
	private PromotionsAdapter mPromotionsAdapter;
	private List<PromotionsInfo> mPromotionsList;
	/**
	 * Last page loaded with data; 0 means nothing is shown yet, which makes onPreExecute show the
	 * loading dialog and hide the list.
	 */
	private int mCurrentPageIndex = 0;
	/**
	 * Records whether mFootView is attached, so it is added or removed only on a change of state.
	 */
	private boolean mHasFooterView = false;
	/**
	 * Adapter position of the last visible row, written by onScroll and read when scrolling stops.
	 */
	private int mShowLastItemIndex;
	private boolean mGetDataComplete = true;
	private View mFootView;
	private int mPromotionsType = EVENT_DO;//活动类型：1、即将进行，2、正在进行，3、已经结束
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.promotions);
		
		mLvPromotions = (ListView) findViewById(R.id.lvPromotions);
		mTvTitle = (TextView) findViewById(R.id.tvTitle);
		mViewWillDo = findViewById(R.id.layoutWillDo);
		mViewDoing = findViewById(R.id.layoutDoing);
		mViewDone = findViewById(R.id.layoutDone);
		
		mLvPromotions.setOnItemClickListener(this);
		mLvPromotions.setOnScrollListener(this);
		
		mViewWillDo.setOnClickListener(this);
		mViewDoing.setOnClickListener(this);
		mViewDone.setOnClickListener(this);
		
		// Initial load is page 1 of the default "ongoing" type.
		startSearch(mCurrentPageIndex + 1);
	}
	
	private void startSearch(int pageIndex) {
		// A page-1 request resets the index to 0 so the task treats it as a fresh load with dialog
		// and hidden list.
		if(pageIndex == 1){
			mCurrentPageIndex = 0;
		}
		// Only one load runs at a time; a cancelled task, e.g. one for the previous tab, skips
		// onPostExecute, so its rows are not applied.
		if (mGetPromotionsTask != null
				&& mGetPromotionsTask.getStatus() != AsyncTask.Status.FINISHED) {
			mGetPromotionsTask.cancel(true);
		}
		mGetPromotionsTask = new GetPromotionsTask();
		mGetPromotionsTask.execute(new Integer[]{pageIndex});
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, first visible 5 with 6 rows visible gives index 10.
		mShowLastItemIndex = firstVisibleItem + visibleItemCount - 1;
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滚动停止且已显示到底部的加载项时，加载下一页
		if (mPromotionsAdapter != null) {
			int itemsLastIndex = mPromotionsAdapter.getCount();
			// Positions beyond the data rows exist only while the footer is attached: with 10 rows
			// the footer is position 10, equal to getCount(), so reaching it while idle with no
			// load in flight requests page mCurrentPageIndex + 1. Without the footer the last
			// position is 9 and paging stops.
			if (mShowLastItemIndex == itemsLastIndex
					&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && mGetDataComplete) {
				startSearch(mCurrentPageIndex + 1);
			}
		}
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The footer has no entry in mPromotionsList, so taps on it are ignored; position indexes
		// the list directly as there is no header row.
		if(view != mFootView){
			Intent intent = new Intent(this, PromotionsDetailActivity.class);
			intent.putExtra("promotionId", mPromotionsList.get(position).getPromotionId());
			startActivity(intent);
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		Dialog dialog;
		switch (id) {
		// Dialog for a first page, or a page with nothing yet loaded, that comes back empty.
		case Constant.NODATA:
			builder.setTitle("提示");
			builder.setMessage("暂无相关活动，敬请期待");
			builder.setCancelable(true);
			builder.setPositiveButton("确定", null);
			dialog = builder.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public void onClick(View v) {
		// Each tab sets the type, highlights itself, clears the other two and reloads from page 1.
		switch (v.getId()) {
		case R.id.layoutDoing:
			mPromotionsType = EVENT_DO;
			mViewWillDo.setBackgroundResource(R.drawable.activity_title_selecter);
			mViewDoing.setBackgroundResource(R.drawable.activity_title_press);
			mViewDone.setBackgroundResource(R.drawable.activity_title_selecter);
			startSearch(1);
			break;
		case R.id.layoutWillDo:
			mPromotionsType = EVENT_REMIND;
			mViewWillDo.setBackgroundResource(R.drawable.activity_title_press);
			mViewDoing.setBackgroundResource(R.drawable.activity_title_selecter);
			mViewDone.setBackgroundResource(R.drawable.activity_title_selecter);
			startSearch(1);
			break;
		case R.id.layoutDone:
			mPromotionsType = EVENT_DONE;
			mViewWillDo.setBackgroundResource(R.drawable.activity_title_selecter);
			mViewDoing.setBackgroundResource(R.drawable.activity_title_selecter);
			mViewDone.setBackgroundResource(R.drawable.activity_title_press);
			startSearch(1);
			break;
		default:
			break;
		}
	}
	
	
	
	/**
	 * Fetches one page; the page number is the single execute argument, kept in pageNum for
	 * onPostExecute.
	 */
	class GetPromotionsTask extends AsyncTask<Integer, Void, DataSet<PromotionsInfo>> {
		
		private Dialog dialog;
		private Integer pageNum;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mGetDataComplete = false;
			// Dialog and hidden list apply only to fresh loads; later pages load behind the footer
			// row.
			if (mCurrentPageIndex == 0) {
				if(mShowDialog && (dialog == null || !dialog.isShowing())){
					dialog = ProgressDialog.show(PromotionsActivity.this, "提示", "加载中",
							true, true, new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(
										DialogInterface dialog) {
									// Dismissing the dialog also cancels the running load, so
									// onPostExecute is not called for it.
									dialog.dismiss();
									if (mGetPromotionsTask != null
											&& mGetPromotionsTask
													.getStatus() != AsyncTask.Status.FINISHED) {
										mGetPromotionsTask
												.cancel(true);
									}
								}
							});
					dialog.setCancelable(true);
				}
				mLvPromotions.setVisibility(View.GONE);
			}
		}

		@Override
		protected DataSet<PromotionsInfo> doInBackground(Integer... params) {
			pageNum = params[0];
			DataSet<PromotionsInfo> dataSet = null;
			Message msg = new Message();
			// Without network the handler is told and null is returned, leaving the list
			// unchanged.
			if(!CommTools.isNetworkAvailable(PromotionsActivity.this)){
				msg.what = Constant.NETWORKUNAVAILABLE;
				mHandler.sendMessage(msg);
				return null;
			}
			try {
				String url = getString(R.string.promotions_url);
				HashMap<String, String> hashParams = new HashMap<String, String>();
				hashParams.put("method", "list");
				HashMap<String, String> hashReq = new HashMap<String, String>();
				hashReq.put("version", "1.0");
				// Fields are serialized to JSON and sent as the "req" form value with method
				// "list"; pageSize 10 matches the 10-row footer thresholds.
				hashReq.put("flag", mPromotionsType + "");
				hashReq.put("pageIndex", pageNum.toString());
				hashReq.put("pageSize", "10");
				hashReq.put("cityId", ((CTApplication)getApplication()).getCurrentCityId());
				hashReq.put("provinceCode", ((CTApplication)getApplication()).getCurrentProvinceCode());
				
				String data = CommTools.getJSONObjectString(hashReq).toString();
				hashParams.put("req", data);
				String result = HttpHelper.doRequestForString(PromotionsActivity.this,url,0,hashParams);
				try {
					dataSet = PromotionsParser.parsePromotionsList(result);
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = Constant.UNKNOWERROR;
					mHandler.sendMessage(msg);
				}
				// Empty results are reported only when nothing is on screen to keep; an empty
				// later page is returned as is and onPostExecute ignores it.
				if(dataSet == null || dataSet.getList() == null || dataSet.getList().size() == 0){
					if(pageNum == 1 || mPromotionsList == null || mPromotionsList.size() == 0){
						// 已发送的消息不能再次发送
						msg = new Message();
						msg.what = Constant.NODATA;
						mHandler.sendMessage(msg);
						return null;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Same rule for request failures; a failed later page returns null silently and
				// the list stays.
				if(dataSet == null || dataSet.getList() == null || dataSet.getList().size() == 0){
					if(pageNum == 1 || mPromotionsList == null || mPromotionsList.size() == 0){
						msg = new Message();
						msg.what = Constant.UNKNOWERROR;
						mHandler.sendMessage(msg);
					}
				}
			}
			return dataSet;
		}

		@Override
		protected void onPostExecute(DataSet<PromotionsInfo> result) {
			super.onPostExecute(result);
			if (result != null) {
				if (result.getList() != null
						&& result.getList().size() > 0) {
					// Page 1 replaces the list and drops the adapter so a new one is bound; later
					// pages append to the list the current adapter already holds.
					if(pageNum == 1){
						mPromotionsAdapter = null;
						mPromotionsList = result.getList();
					} else {
						mPromotionsList.addAll(result.getList());
					}
					// Advanced only for pages with rows, so an empty page is requested again on
					// the next scroll to the bottom.
					mCurrentPageIndex = pageNum;
					// Row count is the server's total across all pages, not this page's size.
					int totalSize = result.getRowCount();
					mTvTitle.setText("活动【"+totalSize+"户商家】");
					if (mFootView == null) {
						LayoutInflater infalter = LayoutInflater
								.from(PromotionsActivity.this);
						mFootView = infalter.inflate(R.layout.page_loading,
								null);
						// On first creation the footer is added only if more than one page exists;
						// removal is not checked here.
						if (totalSize > 10 && !mHasFooterView) {
							mLvPromotions.addFooterView(mFootView);
							mHasFooterView = true;
						}
					} else {
						if (totalSize > 10 && !mHasFooterView) {
							mLvPromotions.addFooterView(mFootView);
							mHasFooterView = true;
						}
						// For example, with a total of 25 the footer stays visible at 10 and 20
						// loaded rows and is removed once 25 are loaded.
						if (totalSize < 10
								|| totalSize <= mPromotionsList.size()) {
							mFootView.setVisibility(View.GONE);
							mLvPromotions.removeFooterView(mFootView);
							mHasFooterView = false;
						} else {
							mFootView.setVisibility(View.VISIBLE);
						}
					}
					if (mPromotionsAdapter == null) {
						mPromotionsAdapter = new PromotionsAdapter(
								PromotionsActivity.this,
								mPromotionsList);
						mLvPromotions.setAdapter(mPromotionsAdapter);
					} else {
						mPromotionsAdapter.notifyDataSetChanged();
					}
					mLvPromotions.setVisibility(View.VISIBLE);
				} 
			}
			if (dialog != null) {
				dialog.dismiss();
			}
			// Re-enables scroll paging even when the page was empty.
			mGetDataComplete = true;
		}
		
	}
}
