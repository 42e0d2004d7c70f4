/*
 * Shows the recommended restaurants for one local food as horizontally paged cards in a
 * ScrollLayout, with a row of dot indicators and automatic paging. onCreate reads the localFoodId
 * extra and starts GetLocalFoodTask, which fetches the food's detail in the background. Its
 * onPostExecute sets the title and hands the restaurant list to setRecommendCompany, which
 * rebuilds the cards, dots and timer. The scroll callback keeps the highlighted dot in step with
 * the current page. A card tap opens RestaurantDetailActivity, the map area opens
 * RestaurantListMapActivity with the whole list, and onDestroy stops the timer.
 */
package com.welnelio.restaurant.view;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnelio.restaurant.comm.CTApplication;
import com.welnelio.restaurant.comm.Constant;
import com.welnelio.restaurant.RestaurantDetailActivity;
import com.welnelio.restaurant.view.comm.CommTools;
import com.welnelio.restaurant.entity.DataSet;
import com.welnelio.restaurant.view.comm.ImageLoader;
import com.welnelio.restaurant.view.comm.LocalFoodInfo;
import com.welnelio.restaurant.view.comm.RestaurantInfo;
import com.welnelio.restaurant.view.parser.LocalFoodParser;
import com.welnelio.restaurant.usercontrol.ScrollLayout;
import com.welnelio.shareModule.BaseActivity;
import com.welnelio.shareModule.http.HttpHelper;
import com.welnelio.statapi.StatApi;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LocalFoodDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView mTvTitle;
	private ScrollLayout mSlCompany;
	private List<ImageView> mImgSlideList;
	private ViewGroup mViewSlide;
	private ImageLoader mImageLoader;

	private View mViewMap;

	/**
	 * Key for storing each card's restaurant id as a view tag; View.setTag with a key requires an
	 * application resource id, so a string resource id serves as the key.
	 */
	private final int RESTAURANT_ID = R.string.tag_1;
	private final int COMPANY_SWITCHING_INTERVAL = 8000;// 滚动的时间间隔
	private final int MAX_RECOMMEND_COMPANY_SIZE = 20;// 最多显示20个商家
	/**
	 * Set from the fetched detail and forwarded unchanged to the map screen, including entries
	 * beyond the 20 shown as cards.
	 */
	private List<RestaurantInfo> mRestaurantList;

	private String mLocalFoodId;
	private GetLocalFoodTask mGetLocalFoodTask;
	/**
	 * Drives automatic paging; replaced on every setRecommendCompany call that has more than one
	 * card, and cancelled in onDestroy.
	 */
	private Timer mTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.local_food_detail);

		mLocalFoodId=getIntent().getStringExtra("localFoodId");
		
		mSlCompany = (ScrollLayout) findViewById(R.id.slCompany);
		mViewSlide = (ViewGroup) findViewById(R.id.layoutSlide);
		mViewMap = findViewById(R.id.layoutMap);
		mTvTitle = (TextView) findViewById(R.id.tvTitle);

		mViewMap.setOnClickListener(this);
		mSlCompany.setScrollPageCallback(new ScrollLayout.ScrollPageCallback() {
			public void onScrollPage(int whichPage) {
				// Dots are switched only when there is more than one. whichPage indexes
				// mImgSlideList directly because each card added one dot in the same order.
				if (mImgSlideList != null && mImgSlideList.size() > 1) {
					for (ImageView img : mImgSlideList) {
						img.setImageResource(R.drawable.slide_normal);
					}
					mImgSlideList.get(whichPage).setImageResource(
							R.drawable.slide_press);
				}
			}
		});
		
		// Without an id there is nothing to request, so the screen stays empty.
		if (mLocalFoodId!=null) {
			mGetLocalFoodTask = new GetLocalFoodTask();
			mGetLocalFoodTask.execute();
		}
	}

	/**
	 * Does nothing for a null or empty list. Otherwise it clears existing cards and dots so
	 * repeated calls do not stack, then builds one card and one dot for each of at most
	 * MAX_RECOMMEND_COMPANY_SIZE restaurants. It highlights the first dot and, for two or more
	 * cards, starts auto paging.
	 */
	private void setRecommendCompany(List<RestaurantInfo> resList) {
		if (resList != null && resList.size() > 0) {
			mImgSlideList = new ArrayList<ImageView>();

			// The loader is created once per activity and its cache is cleared at that point;
			// later calls reuse it.
			if (mImageLoader == null) {
				mImageLoader = new ImageLoader(LocalFoodDetailActivity.this);
				mImageLoader.clearCache();
			}

			mSlCompany.removeAllViews();
			mViewSlide.removeAllViews();

			int resListSize;
			// Caps the number of cards; for example, 35 restaurants yield 20 cards and 20 dots.
			if (resList.size() > MAX_RECOMMEND_COMPANY_SIZE) {
				resListSize = MAX_RECOMMEND_COMPANY_SIZE;
			} else {
				resListSize = resList.size();
			}

			for (int i = 0; i < resListSize; i++) {

				RestaurantInfo res = resList.get(i);

				View viewCompanyItem = LayoutInflater.from(this).inflate(
						R.layout.local_food_company_item, null);
				ImageView imgResPic = (ImageView) viewCompanyItem // 图片
						.findViewById(R.id.imgPic);
				TextView tvCompanyName = (TextView) viewCompanyItem // 公司名称
						.findViewById(R.id.tvCompanyName);
				TextView tvCompanyAddress = (TextView) viewCompanyItem // 公司地址
						.findViewById(R.id.tvAddress);
				TextView tvMapId = (TextView) viewCompanyItem//地图标记
						.findViewById(R.id.tvMapId);
				View viewCompanyInfo = viewCompanyItem
						.findViewById(R.id.layoutCompanyInfo);

				// 填充数据
				if (res.getName() != null) {
					tvCompanyName.setText(res.getName());
				} else {
					tvCompanyName.setText("");
				}

				if (res.getAddress() != null) {
					tvCompanyAddress.setText(res.getAddress());
				} else {
					tvCompanyAddress.setText("");
				}
				// 1-based card number shown on the card, so the first restaurant reads 1.
				tvMapId.setText(i+1+"");

				// 加载图片
				if (res.getImageById() != null) {
					// The request parameters are serialised to JSON and URL-encoded into the req
					// query argument of the image service URL. They ask for a 550 by 500 image in
					// mode 1 for the current province.
					HashMap<String, String> hashReq = new HashMap<String, String>();
					hashReq.put("version", "1.0");
					hashReq.put("id", res.getImageById());
					hashReq.put("width", "550");
					hashReq.put("height", "500");
					hashReq.put("mode", "1");
					hashReq.put("provinceCode",
							((CTApplication) getApplication())
									.getCurrentProvinceCode());

					String adUrl = getString(R.string.restaurant_image_url)
							+ "?method=getById&req="
							+ URLEncoder.encode(CommTools.getJSONObjectString(hashReq).toString());

					imgResPic.setTag(adUrl);
					mImageLoader.DisplayImage(adUrl, this, imgResPic,
							R.drawable.photo_waiting, null);

				} else {
					imgResPic.setImageResource(R.drawable.photo_waiting);
				}

				// 跳转到推荐商家详情
				viewCompanyInfo.setTag(RESTAURANT_ID, res.getRestaurantId());
				// The listener reads the restaurant id back from the clicked view's tag rather
				// than from the loop variable, and passes it as the RestaurantId extra.
				viewCompanyInfo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								LocalFoodDetailActivity.this,
								RestaurantDetailActivity.class);
						intent.putExtra("RestaurantId", (String) v
								.getTag(RESTAURANT_ID));
						startActivity(intent);
					}
				});
				mSlCompany.addView(viewCompanyItem);

				// 添加滚动图片指示器
				ImageView imgSlide = new ImageView(this);
				// Every dot starts unselected; the first is marked after the loop, and the scroll
				// callback moves the mark from then on.
				imgSlide.setImageResource(R.drawable.slide_normal);
				imgSlide.setPadding(3, 0, 3, 0);
				mViewSlide.addView(imgSlide);
				mImgSlideList.add(imgSlide);
			}

			// 第一个背景
			if (mImgSlideList != null && mImgSlideList.size() > 0) {
				mImgSlideList.get(0).setImageResource(R.drawable.slide_press);
			}

			// 多一个自动滚动
			if (resListSize > 1) {
				// A single card needs neither the dots nor paging, so both are set up only for two
				// or more cards.
				mViewSlide.setVisibility(View.VISIBLE);
				// A new Timer is created on every call, replacing any earlier one, and fires every
				// 8000 ms; runOnUiThread is needed because TimerTask runs on a background thread.
				if (mTimer != null) {
					mTimer.cancel();
				}
				Timer timer = new Timer();
				mTimer = timer;
				TimerTask task = new TimerTask() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mSlCompany.snapToNextScreen();
							}
						});
					}
				};
				timer.schedule(task, COMPANY_SWITCHING_INTERVAL,
						COMPANY_SWITCHING_INTERVAL);
			}
		}
	}
	
	class GetLocalFoodTask extends AsyncTask<Void, Void, DataSet<LocalFoodInfo>>{
		
		private Dialog dialog;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress dialog appears only when the base activity's mShowDialog flag is set;
			// when the user cancels it, this task is cancelled too.
			if(mShowDialog){
				if(dialog == null || !dialog.isShowing()){
					dialog = ProgressDialog.show(LocalFoodDetailActivity.this, "提示", "加载中", true, true, new DialogInterface.OnCancelListener() {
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

		@Override
		protected DataSet<LocalFoodInfo> doInBackground(Void... params) {
			DataSet<LocalFoodInfo> reslut = null;
            Message msg = new Message();
            if (!CommTools.isNetworkAvailable(LocalFoodDetailActivity.this)) {
				msg.what = Constant.NETWORKUNAVAILABLE;
				mHandler.sendMessage(msg);
			} else {
	            try {
	                String url = getString(R.string.local_food_url);
	                HashMap<String, String> hashParams = new HashMap<String, String>();
	                // Asks the service for one local food by id with method getCityCate; the
	                // answer is parsed into a DataSet whose first entry carries the restaurant
	                // list.
	                hashParams.put("method", "getCityCate");
	                
	                HashMap<String, String> hashReq = new HashMap<String, String>();
	                hashReq.put("version", "1.0");
	                hashReq.put("id", mLocalFoodId);
	                hashParams.put("req", CommTools.getJSONObjectString(hashReq).toString());
	                
	                String result = HttpHelper.doRequestForString(LocalFoodDetailActivity.this, url, 0, hashParams);
					reslut = LocalFoodParser.parseLocalFoodDetail(result);
	            }  catch (Exception e) {
	            	e.printStackTrace();
	            	msg.what = Constant.UNKNOWERROR;
	                mHandler.sendMessage(msg);
	        	}
			}
            return reslut;
		}

		@Override
		protected void onPostExecute(DataSet<LocalFoodInfo> result) {
			super.onPostExecute(result);
            if (result != null && result.getList() != null && result.getList().size() > 0) {
            	// Only the first entry of the result is used.
            	LocalFoodInfo localFood=result.getList().get(0);
            	
            	// A missing or empty name keeps the title from the layout.
            	if (localFood.getName()!=null&&!localFood.getName().equals("")) {
            		mTvTitle.setText(localFood.getName()+"|推荐商家");
				}
            	
            	mRestaurantList=localFood.getRestaurantList();
            	setRecommendCompany(mRestaurantList);
            }
            // Dismissed on success and failure alike.
            if (dialog != null) {
				dialog.dismiss();
			}
		}
		
	}

	@Override
	protected void onDestroy() {
		// Stopping the timer here keeps its task from posting page switches to the destroyed
		// activity's layout.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the map area is handled. It passes the fetched restaurant list to the map screen
		// and records a MapMode event with StatApi.
		case R.id.layoutMap:
			Intent mapIntent = new Intent(LocalFoodDetailActivity.this,
					RestaurantListMapActivity.class);
			mapIntent.putExtra("RestaurantList",
					(ArrayList<RestaurantInfo>) mRestaurantList);
			startActivity(mapIntent);
			StatApi.onEvent(LocalFoodDetailActivity.this, "MapMode");
			break;
		}
	}
}
