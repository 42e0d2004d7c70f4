/*
 * Shows one promotion's HTML content in the inherited web view, fetched by the promotionId extra.
 * GetDataTask requests getActiveContentById off the UI thread and passes the first result's
 * content to startLoad. getDataId exposes the same id to page JavaScript.
 */
package com.welnelio.restaurant;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.welnelio.restaurant.comm.CommTools;
import com.welnelio.restaurant.comm.Constant;
import com.welnelio.restaurant.entity.DataSet;
import com.welnelio.restaurant.entity.PromotionInfo;
import com.welnelio.restaurant.parser.PromotionParser;
import com.welnelio.restaurant.view.R;

import java.util.HashMap;

public class PromotionDetailActivity extends WebActivity {

	private GetDataTask mGetDataTask;
	
	/**
	 * Promotion id from the launching intent; it is used in the request and also returned by
	 * getDataId.
	 */
	private String mDataId;
	
	private View mViewLoading;
	private View mViewContent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.promotion_detail);
		
		mDataId = getIntent().getStringExtra("promotionId");
		
		mViewLoading = findViewById(R.id.layoutLoading);
		mViewContent = findViewById(R.id.wv);
		
		if (mGetDataTask != null && mGetDataTask.getStatus() != AsyncTask.Status.FINISHED) {
			mGetDataTask.cancel(true);
		}
		mGetDataTask = new GetDataTask();
		mGetDataTask.execute();
	}
	
	/**
	 * The JavascriptInterface annotation lets page scripts call this method when the object is
	 * registered as a JavaScript interface.
	 */
	@Override
	@JavascriptInterface
	public String getDataId() {
		return mDataId;
	}
	
	/**
	 * 查询活动详情
	 * 
	 */
	private class GetDataTask extends AsyncTask<Void, Void, DataSet<PromotionInfo>> {
		/**
		 * If the network is unavailable, or the request or parser throws, a code is posted to
		 * mHandler and null is returned.
		 */
		@Override
		protected DataSet<PromotionInfo> doInBackground(Void... params) {
			DataSet<PromotionInfo> result = null;
			Message msg = new Message();
			boolean isAvailable = CommTools.isNetworkAvailable(mContext);
			if (!isAvailable) {
				msg.what = Constant.NETWORKUNAVAILABLE;
				mHandler.sendMessage(msg);
			} else {
				String url = getString(R.string.promotion_url);
				HashMap<String, String> hashParams = new HashMap<String, String>();
				hashParams.put("version", "1.0");
				hashParams.put("method", "getActiveContentById");
				hashParams.put("id", mDataId);
				try {
					String ss = mSendRequestJson.executeForString(url,
							hashParams);
					result = PromotionParser.parsePromotionDetail(ss);
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = Constant.UNKNOWERROR;
					mHandler.sendMessage(msg);
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(DataSet<PromotionInfo> result) {
			super.onPostExecute(result);
			if (result != null && result.getList() != null && result.getList().size() > 0) {
				PromotionInfo pro = result.getList().get(0);
				// The content is loaded as HTML text with UTF-8 encoding rather than from a URL.
				startLoad(pro.getContent(), "text/html", "UTF-8");
			}
			// The loading view is hidden even when nothing was loaded, so a failed fetch shows an
			// empty content view.
			mViewLoading.setVisibility(View.GONE);
			mViewContent.setVisibility(View.VISIBLE);
		}
	}
	
}
