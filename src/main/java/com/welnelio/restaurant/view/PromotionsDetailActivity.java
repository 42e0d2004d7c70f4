/*
 * Loads and shows one promotion whose id arrives in the "promotionId" intent extra, as sent by the
 * list screen's item click. onCreate starts GetPromotionDetailTask only when that id is present.
 * The task hides the content view, requests method "getActivity" for the id in the background, and
 * onPostExecute fills the text views from the first item and shows the content again. Failures and
 * empty results are passed to the inherited mHandler as messages.
 */
package com.welnelio.restaurant.view;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.welnelio.restaurant.view.comm.CommTools;
import com.welnelio.restaurant.view.comm.Constant;
import com.welnelio.restaurant.view.comm.DataSet;
import com.welnelio.restaurant.view.comm.PromotionsInfo;
import com.welnelio.restaurant.view.parser.PromotionsParser;
import com.welnelio.shareModule.BaseActivity;
import com.welnelio.shareModule.http.HttpHelper;

import java.util.HashMap;

/**
 * 活动详情
 */
public class PromotionsDetailActivity extends BaseActivity  {
	
	private String mPromotionId;
	private TextView mTvPromoTitle;
	private TextView mTvPromoValidate;
	private TextView mTvPromoIntroduce;
	private TextView mTvPromoDesc2;
	private TextView mTvPromoDesc3;
	private View mViewContent;
	
	private GetPromotionDetailTask mGetPromotionDetailTask;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.promotions_detail);
		mPromotionId = this.getIntent().getStringExtra("promotionId");
		mTvPromoTitle = (TextView) findViewById(R.id.tvPromotionsTitle);
		mTvPromoValidate = (TextView) findViewById(R.id.tvPromotionsValidate);
		mTvPromoIntroduce = (TextView) findViewById(R.id.tvPromotionsIntroduce);
		mTvPromoDesc2 = (TextView) findViewById(R.id.tvPromotionsDesc2);
		mTvPromoDesc3 = (TextView) findViewById(R.id.tvPromotionsDesc3);
		mViewContent = findViewById(R.id.layoutContent);
		// With no id no request is made and the content view keeps its layout state.
		if(mPromotionId != null){
			mGetPromotionDetailTask = new GetPromotionDetailTask();
			mGetPromotionDetailTask.execute();
		}
	}
	class GetPromotionDetailTask extends AsyncTask<Void, Void, DataSet<PromotionsInfo>> {
		
		private Dialog dialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Content stays hidden until a promotion has been filled in, so a failed or empty load
			// leaves it hidden.
			mViewContent.setVisibility(View.GONE);
			if(mShowDialog){
				dialog = ProgressDialog.show(PromotionsDetailActivity.this, "提示", "加载中",
						true, true, new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(
									DialogInterface dialog) {
								// Dismissing the dialog also cancels the running request.
								dialog.dismiss();
								if (mGetPromotionDetailTask != null
										&& mGetPromotionDetailTask
												.getStatus() != AsyncTask.Status.FINISHED) {
									mGetPromotionDetailTask
											.cancel(true);
								}
							}
						});
				dialog.setCancelable(true);
			}
		}

		@Override
		protected DataSet<PromotionsInfo> doInBackground(Void... params) {
			DataSet<PromotionsInfo> dataSet = null;
			if(!CommTools.isNetworkAvailable(PromotionsDetailActivity.this)){
				Message msg = new Message();
				msg.what = Constant.NETWORKUNAVAILABLE;
				mHandler.sendMessage(msg);
				return null;
			}
			try {
				String url = getString(R.string.promotions_url);
				HashMap<String, String> hashParams = new HashMap<String, String>();
				hashParams.put("method", "getActivity");
				HashMap<String, String> hashReq = new HashMap<String, String>();
				hashReq.put("version", "1.0");
				hashReq.put("activityId", mPromotionId);
				String data = CommTools.getJSONObjectString(hashReq).toString();
				hashParams.put("req", data);
				String result = HttpHelper.doRequestForString(PromotionsDetailActivity.this,url,0,hashParams);
				try {
					dataSet = PromotionsParser.parsePromotionsDetail(result);
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = Constant.UNKNOWERROR;
					// Error messages carry mFinishActivityListener as obj; the empty-result
					// message does not.
					msg.obj = mFinishActivityListener;
					mHandler.sendMessage(msg);
				}
				// Also reached after a parse failure, in which case both an UNKNOWERROR and a
				// NODATA message are sent.
				if(dataSet == null || dataSet.getList() == null || dataSet.getList().size() == 0){
					Message msg = new Message();
					msg.what = Constant.NODATA;
					mHandler.sendMessage(msg);
					return null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.what = Constant.UNKNOWERROR;
				msg.obj = mFinishActivityListener;
				mHandler.sendMessage(msg);
			}
			return dataSet;
		}

		@Override
		protected void onPostExecute(DataSet<PromotionsInfo> result) {
			super.onPostExecute(result);
			if (result != null) {
				if (result.getList() != null
						&& result.getList().size() > 0) {
					// Only the first parsed item is shown.
					PromotionsInfo promo = result.getList().get(0);
					if(promo != null){
						mTvPromoTitle.setText(promo.getTitle());
						if(promo.getStartDate() != null && promo.getEndDate() != null){
							try {
								// Keeps the first ten characters of each date string; a shorter
								// string throws and the field is cleared.
								mTvPromoValidate.setText(promo.getStartDate().substring(0, 10)+" 至 "+promo.getEndDate().substring(0, 10));
							} catch (Exception e) {
								mTvPromoValidate.setText("");
							}
						}
						mTvPromoIntroduce.setText(promo.getContent());
						// Appends to the text already in the layout, so it relies on running once
						// per screen.
						mTvPromoDesc2.setText(mTvPromoDesc2.getText()+getString(R.string.support_phone));
						// A missing or whitespace-only link hides that row instead of appending.
						if(promo.getLinkUrl() != null && !promo.getLinkUrl().trim().equals("")){
							mTvPromoDesc3.setText(mTvPromoDesc3.getText()+promo.getLinkUrl().trim());
						} else {
							mTvPromoDesc3.setVisibility(View.GONE);
						}
						mViewContent.setVisibility(View.VISIBLE);
					}
				} 
			}
			if (dialog != null) {
				dialog.dismiss();
			}
		}
	}
}
