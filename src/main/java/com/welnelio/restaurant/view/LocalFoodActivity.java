/*
 * Lists local foods for the current city ten at a time, fetching each page with GetLocalFoodTask
 * and appending it to one shared list that backs the adapter. startSearch launches a fetch and
 * cancels any running one. The scroll callbacks track the last visible row and request the next
 * page once the loading footer comes into view and no fetch is in flight. onPostExecute merges the
 * page, puts the total count in the title, and adds, shows or removes the footer depending on
 * whether rows remain. Tapping a row opens LocalFoodDetailActivity with that row's id.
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

import com.welnelio.restaurant.view.adapter.LocalFoodAdapter;
import com.welnelio.restaurant.comm.CTApplication;
import com.welnelio.restaurant.comm.Constant;
import com.welnelio.restaurant.view.comm.CommTools;
import com.welnelio.restaurant.entity.DataSet;
import com.welnelio.restaurant.view.comm.LocalFoodInfo;
import com.welnelio.restaurant.view.parser.LocalFoodParser;
import com.welnelio.shareModule.BaseActivity;
import com.welnelio.shareModule.http.HttpHelper;

import java.util.HashMap;
import java.util.List;

public class LocalFoodActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		AbsListView.OnScrollListener {

	/**
	 * Loading row placed below the list; only while it is attached can the scroll check reach the
	 * position one past the last adapter item.
	 */
	private View mFootView;
	private ListView mLvLocalFood;
	private LocalFoodAdapter mLocalFoodAdapter;
	private List<LocalFoodInfo> mLocalFoodList;
	/**
	 * Last page merged into mLocalFoodList; 0 means nothing loaded yet, which is also what makes
	 * onPreExecute show the progress dialog.
	 */
	private int mCurrentPageIndex=0;
	private int mShowLastItemIndex;
	private boolean mHasFooterView = false;
	/**
	 * False while a fetch is running, so onScrollStateChanged does not start a second page request
	 * on top of it.
	 */
	private boolean mGetDataComplete=true;
	private TextView mTvTitle;
	private GetLocalFoodTask mGetLocalFoodTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.local_food);
		
		mLvLocalFood=(ListView)findViewById(R.id.lvLocalFood);
		mTvTitle=(TextView)findViewById(R.id.tvTitle);
		mLvLocalFood.setOnItemClickListener(this);
		mLvLocalFood.setOnScrollListener(this);

		startSearch(mCurrentPageIndex+1);
	}
	
	/**
	 * 开始搜索
	 * 
	 * @param pageindex
	 *            要搜索的分页数
	 */
	private void startSearch(int pageindex) {
		// Loading page 1 starts over, so the page counter is reset to 0; onPreExecute then treats
		// the fetch as a first load and shows the dialog.
		if (pageindex==1) {
			mCurrentPageIndex=0;
		}
		// Only one fetch runs at a time: an unfinished earlier task is cancelled before the new
		// one replaces it in mGetLocalFoodTask.
		if (mGetLocalFoodTask != null
				&& mGetLocalFoodTask.getStatus() != AsyncTask.Status.FINISHED) {
			mGetLocalFoodTask.cancel(true);
		}
		
		mGetLocalFoodTask = new GetLocalFoodTask();
		mGetLocalFoodTask.execute(pageindex);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Index of the last row on screen, footer included; for example, firstVisibleItem 3 with 8
		// visible rows gives 10.
		mShowLastItemIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A position equal to the adapter's count is the row just past its last item, that is, the
		// footer. With 10 items and row 10 visible when scrolling stops, page mCurrentPageIndex+1
		// is requested. Without a footer that index is never reached, so loading stops.
		if (mLocalFoodAdapter != null
				&& mShowLastItemIndex == mLocalFoodAdapter.getCount()
				&& scrollState == SCROLL_STATE_IDLE
				&& mGetDataComplete) {
			startSearch(mCurrentPageIndex + 1);
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The footer has no entry in mLocalFoodList, so clicks on it are ignored. Other positions
		// map one-to-one onto list entries because no header is added.
		if (view!=mFootView) {
			Intent intent = new Intent(LocalFoodActivity.this,
					LocalFoodDetailActivity.class);
			intent.putExtra("localFoodId", mLocalFoodList.get(position).getLocalFoodId());
			startActivity(intent);
		}
	}
	
	class GetLocalFoodTask extends AsyncTask<Integer, Void, DataSet<LocalFoodInfo>>{
		
		private Dialog dialog;
		private Integer pageNum;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mGetDataComplete=false;
			// The blocking dialog is shown only for the first page; later pages use the footer row
			// as their loading indicator.
			if(mCurrentPageIndex==0){
				if(mShowDialog){
					if(dialog == null || !dialog.isShowing()){
						// When the user cancels the dialog, the fetch is cancelled too.
						dialog = ProgressDialog.show(LocalFoodActivity.this, "提示", "加载中", true, true, new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface d) {
								d.dismiss();
								if(mGetLocalFoodTask != null && mGetLocalFoodTask.getStatus() != AsyncTask.Status.FINISHED){
									mGetLocalFoodTask.cancel(true);
								}
							}
						});
						dialog.setCancelable(true);
					}	
				}
			}
		}

		@Override
		protected DataSet<LocalFoodInfo> doInBackground(Integer... params) {
			// Kept on the task so onPostExecute knows whether to replace the list or append to it.
			pageNum=params[0];
        	DataSet<LocalFoodInfo> reslut = null;
            Message msg = new Message();
            if (!CommTools.isNetworkAvailable(LocalFoodActivity.this)) {
				msg.what = Constant.NETWORKUNAVAILABLE;
				mHandler.sendMessage(msg);
			} else {
	            try {
	                String url = getString(R.string.local_food_url);
	                HashMap<String, String> hashParams = new HashMap<String, String>();
	                hashParams.put("method", "list");
	                
	                HashMap<String, String> hashReq = new HashMap<String, String>();
	                hashReq.put("version", "1.0");
	                hashReq.put("cityId", ((CTApplication)getApplication()).getCurrentCityId());
	                hashReq.put("pageIndex", pageNum.toString());
	                // The page size of 10 is the same figure the footer checks in onPostExecute
	                // compare the total against.
	                hashReq.put("pageSize", "10");
	                hashParams.put("req", CommTools.getJSONObjectString(hashReq).toString());
	                
	                String result = HttpHelper.doRequestForString(LocalFoodActivity.this, url, 0, hashParams);
	                // A parse failure reports UNKNOWERROR and returns null, so onPostExecute only
	                // dismisses the dialog and re-enables loading.
	                try {
						reslut = LocalFoodParser.parseLocalFoodList(result);
						
					} catch (Exception e) {
						e.printStackTrace();
						msg.what = Constant.UNKNOWERROR;
		                mHandler.sendMessage(msg);
		                return null;
					}
	                // An empty page is reported as NODATA only when it is the first page or
	                // nothing has been loaded; an empty later page just returns and leaves the
	                // list as it is.
	                if (reslut == null || reslut.getList() == null || reslut.getList().size() == 0) {
	                	if (pageNum==1 || mLocalFoodList==null || mLocalFoodList.size()==0) {
	                    	msg.what = Constant.NODATA;
	                    	mHandler.sendMessage(msg);
	                    	reslut= null;
						}
					}
	            }  catch (Exception e) {
	            	e.printStackTrace();
	            	// Request errors follow the same rule. They are reported only when no data is
	            	// on screen yet, so a failing later page fails silently and is retried by
	            	// scrolling to the footer again.
	            	if (reslut == null || reslut.getList() == null || reslut.getList().size() == 0) {
		                if (pageNum==1 || mLocalFoodList==null || mLocalFoodList.size()==0) {
		                    msg.what = Constant.UNKNOWERROR;
		                    mHandler.sendMessage(msg);
						}
	                }
	        	}
			}
            return reslut;
		}

		@Override
		protected void onPostExecute(DataSet<LocalFoodInfo> result) {
			super.onPostExecute(result);
            if (result != null && result.getList() != null && result.getList().size() > 0) {
            	// Page 1 replaces the list, and the adapter is dropped so a new one is built over
            	// the new list object. Later pages append to the same list the adapter already
            	// holds.
            	if (pageNum==1) {
    				mLocalFoodAdapter=null;
    				mLocalFoodList = result.getList();
    			}else{
    				mLocalFoodList.addAll(result.getList());
    			}
            	// The counter advances only on a non-empty result, so an empty or failed page is
            	// requested again on the next scroll to the footer.
            	mCurrentPageIndex = pageNum;
            	int totalSize=result.getRowCount();
            	
    			mTvTitle.setText("本地美食【"+totalSize+"种美食】");
    			// On the first result the footer is inflated and, if more than 10 rows exist in
    			// total, added before setAdapter runs below, the order older ListView versions
    			// require for footers.
    			if (mFootView==null) {
    				LayoutInflater infalter = LayoutInflater.from(LocalFoodActivity.this);
    				mFootView = infalter.inflate(R.layout.page_loading, null);
    				if (totalSize>10&&!mHasFooterView) {
    					mLvLocalFood.addFooterView(mFootView);
    					mHasFooterView=true;
    				}
    			}else{
    				if (totalSize>10&&!mHasFooterView) {
    					mLvLocalFood.addFooterView(mFootView);
    					mHasFooterView=true;
    				}
    				// The footer stays while rows remain. With a total of 25, it shows after 10
    				// and 20 loaded rows; after 25 it is hidden and removed, which also ends
    				// further page requests.
    				if(totalSize>=10&&totalSize>mLocalFoodList.size()){
    					mFootView.setVisibility(View.VISIBLE);
    				} else{
    					mFootView.setVisibility(View.GONE);
    					mLvLocalFood.removeFooterView(mFootView);
    					mHasFooterView=false;
    				}
    			}
    			if (mLocalFoodAdapter==null) {
    				mLocalFoodAdapter = new LocalFoodAdapter(LocalFoodActivity.this, mLocalFoodList);
    				mLvLocalFood.setAdapter(mLocalFoodAdapter);
    			}else{
    				mLocalFoodAdapter.notifyDataSetChanged();
    			}
            }
            // Dismissed whether or not data arrived; mGetDataComplete is set afterwards so the
            // next page can be requested.
            if (dialog != null) {
				dialog.dismiss();
			}
            mGetDataComplete=true;
		}
		
	}
}
