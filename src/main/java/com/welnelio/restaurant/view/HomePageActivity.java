/*
 * Builds the restaurant home screen: a six-entry grid that opens feature screens, a city title
 * that leads to city selection, and an ad banner loaded in the background. Creation starts an
 * update check and automatic city switching only when the launcher started the screen. It also
 * starts background login and registers a login callback that uploads locally stored order ids
 * until the server accepts them, tracked by the order_uploaded preference. GetAdmobTask fills the
 * banner and its page indicators and starts the shared mTimer that advances pages; onDestroy
 * cancels it. The banner's scroll callback and the task share mImgSlideList to keep the indicators
 * in step.
 */
package com.welnelio.restaurant.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnelio.restaurant.view.adapter.HomePageAdapter;
import com.welnelio.restaurant.view.comm.AdmobInfo;
import com.welnelio.restaurant.view.comm.CTApplication;
import com.welnelio.restaurant.view.comm.CommTools;
import com.welnelio.restaurant.view.comm.Constant;
import com.welnelio.restaurant.view.comm.DataSet;
import com.welnelio.restaurant.view.comm.ImageLoader;
import com.welnelio.restaurant.view.comm.Locate;
import com.welnelio.restaurant.view.comm.LocationInfo;
import com.welnelio.restaurant.view.database.MyOrderHelper;
import com.welnelio.restaurant.view.parser.AdmobParser;
import com.welnelio.restaurant.view.usercontrol.ScrollLayout;
import com.welnelio.shareModule.BaseActivity;
import com.welnelio.shareModule.LoginActivity;
import com.welnelio.shareModule.comm.CheckUpdate;
import com.welnelio.shareModule.comm.Log;
import com.welnelio.shareModule.comm.LoginBackground;
import com.welnelio.shareModule.http.HttpHelper;
import com.welnelio.shareModule.utils.LoginUtil;
import com.welnelio.statapi.StatApi;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class HomePageActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * Request code for the city picker; onActivityResult acts only on this code.
	 */
	private static final int SELECTCITY = 2;
	private ImageView mImgSearch;
	private GridView mGvContent;
	private HomePageAdapter mContentAdapter;
	private Locate mLocate;
	private LocationInfo mLocationInfo;
	private ScrollLayout mSlAdmob;
	private ViewGroup mViewSlide;
	private List<ImageView> mImgSlideList;
	/**
	 * Milliseconds used both as the first delay and as the period of the banner timer.
	 */
	private final int AD_SWITCHING_INTERVAL = 8000;
	/**
	 * Stored in mStartFrom when the intent names the launcher; otherwise mStartFrom keeps its
	 * default 0 and launcher-only steps are skipped.
	 */
	private final int SOURCE_LAUNCHER = 1;
	private int mStartFrom;
	private TextView mTvCityName;
	private View mViewAdmob;
	private View mViewChangeCity;
	/**
	 * At most one banner timer is kept here, so a later ad load can cancel the earlier one and
	 * onDestroy can stop it.
	 */
	private Timer mTimer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_page);

		Intent intent = getIntent();
		// The null check comes first so a missing Source extra leaves mStartFrom at 0 instead of
		// calling equals on null.
		if (intent.getStringExtra("Source") != null
				&& intent.getStringExtra("Source").equals(
						"LauncherAppActivity")) {
			mStartFrom = SOURCE_LAUNCHER;
		}

		mViewChangeCity = findViewById(R.id.LayoutCityName);
		mImgSearch = (ImageView) findViewById(R.id.imgSearch);
		mGvContent = (GridView) findViewById(R.id.gvContent);
		mTvCityName = (TextView) findViewById(R.id.tvCityName);
		mSlAdmob = (ScrollLayout) findViewById(R.id.slAdmob);
		mViewSlide = (ViewGroup) findViewById(R.id.layoutSlide);
		mViewAdmob = findViewById(R.id.layoutAdmob);

		updateTitle();
		if (mStartFrom == SOURCE_LAUNCHER) {
			CheckUpdate checkUpdate = new CheckUpdate(HomePageActivity.this);
			checkUpdate.startUpdate(Constant.UPDATE_AUTO);
		}

		LoginBackground loginBackground = new LoginBackground(
				HomePageActivity.this);
		loginBackground.startAutoLogin(null);
		// Any exception from single login is printed and ignored, so the rest of the screen still
		// gets set up.
		try {
			LoginActivity.SingleLogin(HomePageActivity.this);
		} catch (Exception e) {
			e.printStackTrace();
		}

		mContentAdapter = new HomePageAdapter(HomePageActivity.this);
		mGvContent.setAdapter(mContentAdapter);
		mGvContent.setOnItemClickListener(this);
		mGvContent.setOnItemSelectedListener(null);

		mViewChangeCity.setOnClickListener(this);
		mImgSearch.setOnClickListener(this);

		// Repaints every indicator as normal, then marks the one at pageIndex as pressed; with
		// zero or one indicator nothing changes.
		mSlAdmob.setScrollPageCallback(new ScrollLayout.ScrollPageCallback() {

			@Override
			public void onScrollPage(int pageIndex) {
				if (mImgSlideList != null && mImgSlideList.size() > 1) {
					for (ImageView imgSlide : mImgSlideList) {
						imgSlide.setImageResource(R.drawable.slide_normal);
					}
					mImgSlideList.get(pageIndex).setImageResource(
							R.drawable.slide_press);
				}
			}
		});

		GetAdmobTask mGetAdmobTask = new GetAdmobTask();
		mGetAdmobTask.execute();

		mLocationInfo = ((CTApplication) getApplication()).getPosition();
		// The application's cached position is used only when both coordinates are nonzero and the
		// address is not empty; otherwise a fresh location request runs and a failed result is
		// ignored.
		if (mLocationInfo != null && mLocationInfo.getLatitude() != 0
				&& mLocationInfo.getLongitude() != 0
				&& !mLocationInfo.getAddress().equals("")) {
			Log.v("devtag", "start change city from hall");
			autoChangeCity(mLocationInfo);
		} else {
			mLocate = Locate.getInstance(HomePageActivity.this);
			mLocate.startLocate(new Locate.LocateCallback() {

				@Override
				public void onLocateResult(boolean status, LocationInfo info) {
					if (status) {
						Log.v("devtag", "start change city from restaurant");
						mLocationInfo = info;
						autoChangeCity(info);
					}
				}
			});
		}

		LoginUtil.setLoginCallback(new LoginUtil.LoginCallback() {

			@Override
			public void onLogin(boolean success) {
				// Failed logins are ignored; after a success the upload is attempted only while
				// order_uploaded is still false and a user is logged in with user info available.
				if (success) {
					boolean isUploadSuccess = getPreference().getBoolean(
							"order_uploaded", false);
					if (!isUploadSuccess
							&& LoginUtil.isLogin(HomePageActivity.this)
							&& LoginUtil.getUserInfo(HomePageActivity.this) != null) {
						MyOrderHelper dbHelper = MyOrderHelper.getInstance(
								HomePageActivity.this, "book_restaurant", null,
								MyOrderHelper.VERSION);
						SQLiteDatabase db = dbHelper.getWritableDatabase();
						Cursor cursor = db.query("orders", new String[] { "id" },
								null, null, null, null, "created DESC");
						List<Long> orderIdList = new ArrayList<Long>();
						if (cursor != null) {

							if (cursor.getCount() > 0) {
								// The cursor starts before the first row, so each pass moves then
								// reads; with 3 rows it reads positions 0, 1 and 2 and stops once
								// position 2 is the last.
								while (!cursor.isLast()) {
									cursor.moveToNext();
									try {
										// Ids that do not parse as a long are skipped silently.
										long orderId = Long.valueOf(cursor
												.getString(0));
										orderIdList.add(orderId);
									} catch (Exception e) {
									}

								}
							} else {
								// An empty orders table means there is nothing to upload, so the
								// flag is set and later logins skip the query.
								SharedPreferences.Editor prefEditor = getPreference().edit();
								prefEditor.putBoolean("order_uploaded", true);
								prefEditor.commit();
							}
							cursor.close();
						}

						// The flag is not set here; it changes only when UploadUserOrderTask gets
						// a success reply, so a failed upload is retried on a later login.
						if (orderIdList != null && orderIdList.size() > 0) {
							UploadUserOrderTask mUploadUserOrderTask = new UploadUserOrderTask();
							mUploadUserOrderTask.execute(orderIdList);
						}
					}
				}

			}
		});
	}

	/**
	 * Switching runs only for a launcher start and while the auto_locate_notice preference,
	 * default true, is still on.
	 */
	private void autoChangeCity(LocationInfo locInfo) {
		boolean autoLocateNotice = getPreference().getBoolean(
				"auto_locate_notice", true);
		if (mStartFrom == SOURCE_LAUNCHER && autoLocateNotice) {
			CommTools.autoChangeCity(HomePageActivity.this, locInfo,
					"HomePageActivity");
		}
	}

	private void updateTitle() {
		String currentCityName = ((CTApplication) getApplication())
				.getCurrentCityName();
		// Shows the application's current city name with the 站 suffix appended.
		mTvCityName.setText(currentCityName + "站");
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.LayoutCityName:
			Intent intent = new Intent(HomePageActivity.this,
					SelectCityActivity.class);
			startActivityForResult(intent, SELECTCITY);
			break;
		case R.id.imgSearch:
			onSearchRequested();
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SELECTCITY:
			// A cancelled pick leaves this screen open; an accepted one starts LauncherAppActivity
			// with Source set to this screen's name and closes this screen.
			if (resultCode == RESULT_OK) {
				Intent intent = new Intent(HomePageActivity.this,
						LauncherAppActivity.class);
				intent.putExtra("Source", "HomePageActivity");
				startActivity(intent);
				finish();
			}

			break;
		default:
			break;
		}

	}

	@Override
	public void onDestroy() {
		// Stops the banner timer so its task no longer posts page changes after the screen is
		// gone.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back is consumed and turned into a Constant.EXITAPP message for the inherited handler
		// instead of the default back handling; other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Message msg = new Message();
			msg.what = Constant.EXITAPP;
			mHandler.sendMessage(msg);
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	/**
	 * 九宫格点击事件
	 */
	public void onItemClick(AdapterView<?> arg0, View arg1, int postion,
			long arg3) {
		// Grid positions 0 to 5 each open one feature screen; any other position does nothing.
		switch (postion) {
		case 0:
			Intent nearByIntent = new Intent(HomePageActivity.this,
					NearbyActivity.class);
			startActivity(nearByIntent);
			break;
		case 1:
			Intent serachIntent = new Intent(HomePageActivity.this,
					SearchActivity.class);
			startActivity(serachIntent);
			break;
		case 2:
			Intent localFoodIntent = new Intent(HomePageActivity.this,
					LocalFoodActivity.class);
			startActivity(localFoodIntent);
			break;
		case 3:
			Intent rankIntent = new Intent(HomePageActivity.this,
					RankActivity.class);
			startActivity(rankIntent);
			break;
		case 4:
			Intent couponIntent = new Intent(HomePageActivity.this,
					CouponActivity.class);
			startActivity(couponIntent);
			break;
		case 5:
			Intent promotionsIntent = new Intent(HomePageActivity.this,
					PromotionsActivity.class);
			startActivity(promotionsIntent);
			break;
		}
	}

	/**
	 * Fetches up to four ads for the current city and province, then builds one banner page and
	 * one indicator dot per ad.
	 */
	class GetAdmobTask extends AsyncTask<Void, Void, DataSet<AdmobInfo>> {
		/**
		 * Resource ids used as view tag keys, so the ad's id and type can be stored on the image
		 * next to its default URL tag.
		 */
		private final int DATA_ID = R.string.tag_1;
		private final int DATA_TYPE = R.string.tag_2;

		@Override
		protected DataSet<AdmobInfo> doInBackground(Void... params) {

			String url = getString(R.string.admob_url);
			HashMap<String, String> hashParams = new HashMap<String, String>();

			hashParams.put("method", "list");

			HashMap<String, String> hashReq = new HashMap<String, String>();
			hashReq.put("version", "1.0");
			hashReq.put("pageSize", "4");
			hashReq.put("cityId", ((CTApplication) getApplication())
					.getCurrentCityId());
			hashReq.put("provinceCode", ((CTApplication) getApplication())
					.getCurrentProvinceCode());
			
			hashParams.put("req",
					CommTools.getJSONObjectString(hashReq).toString());

			// Any request or parse failure leaves this null, and onPostExecute then changes
			// nothing.
			DataSet<AdmobInfo> dataSet = null;
			try {
				String result = HttpHelper.doRequestForString(
						HomePageActivity.this, url,
						0, hashParams);

				dataSet = AdmobParser.parseAdmobList(result);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return dataSet;

		}

		@Override
		protected void onPostExecute(DataSet<AdmobInfo> result) {
			super.onPostExecute(result);
			if (result != null) {
				// Ads are shown only when the list has at least one entry; the old pages and
				// indicators are removed first so a reload does not stack them.
				if (result.getList() != null && result.getList().size() > 0) {
					mViewAdmob.setVisibility(View.VISIBLE);
					mImgSlideList = new ArrayList<ImageView>();
					ImageLoader imageLoader = new ImageLoader(
							HomePageActivity.this);
					mSlAdmob.removeAllViews();
					mViewSlide.removeAllViews();
					for (AdmobInfo ad : result.getList()) {
						View viewAdItem = LayoutInflater.from(
								HomePageActivity.this).inflate(
								R.layout.admob_item, null);
						ImageView imgAd = (ImageView) viewAdItem
								.findViewById(R.id.imgAdmob);
						// An ad without an image id gets the loading placeholder and no click
						// handling.
						if(ad.getImageId() != null){

							HashMap<String, String> hashReq = new HashMap<String, String>();
							hashReq.put("version", "1.0");
							hashReq.put("id", ad.getImageId());
							hashReq.put("width", "550");
							hashReq.put("height", "100");
							hashReq.put("mode", "1");
							hashReq.put("provinceCode", ((CTApplication) getApplication())
									.getCurrentProvinceCode());
							// The image request is a JSON object asking for a 550 by 100 image,
							// URL-encoded into the req query parameter.
							String adUrl = getString(R.string.restaurant_image_url)
									+ "?method=getById&req="
									+ URLEncoder.encode(CommTools.getJSONObjectString(hashReq).toString());
							imgAd.setTag(adUrl);
							imgAd.setTag(DATA_ID, ad.getDataId());
							// The type is stored as an Integer because the click handler casts the
							// tag back to Integer.
							imgAd.setTag(DATA_TYPE,
									Integer.parseInt(ad.getDataType()));
							imageLoader.DisplayImage(adUrl, HomePageActivity.this,
									imgAd, R.drawable.ad_loading,
									new View.OnClickListener() {

										@Override
										public void onClick(View view) {
											// The handler reads the id and type back from the
											// clicked view's tags rather than from the loop
											// variable.
											int dataType = (Integer) view
													.getTag(DATA_TYPE);
											String dataId = (String) view
													.getTag(DATA_ID);
											// Type 3 opens a promotion detail, type 2 opens a
											// restaurant detail in coupon mode, type 1 opens a
											// restaurant detail with no type extra; each records a
											// stat event, and other types are only logged.
											switch (dataType) {
											// 喜乐购
											case 3:
												Intent intent = new Intent(
														HomePageActivity.this,
														PromotionsDetailActivity.class);
												intent.putExtra(
														"promotionId", dataId);
												startActivity(intent);
												StatApi.onEvent(
														HomePageActivity.this,
														"AdvertisingPromotions");
												break;
											// 享优惠
											case 2:
												Intent couponIntent = new Intent(
														HomePageActivity.this,
														DetailActivity.class);
												couponIntent.putExtra(
														"restaurantId", dataId);
												couponIntent.putExtra("Type", DetailActivity.TYPE_COUPON);
												startActivity(couponIntent);
												StatApi.onEvent(
														HomePageActivity.this,
														"AdvertisingCoupon");
												break;
											// 公司介绍
											case 1:
												Intent companyIntent = new Intent(
														HomePageActivity.this,
														DetailActivity.class);
												companyIntent.putExtra(
														"restaurantId", dataId);
												startActivity(companyIntent);
												StatApi.onEvent(
														HomePageActivity.this,
														"AdvertisingCompany");
												break;
											}

											Log.v("devtag", "dataType="
													+ dataType + ",dataId="
													+ dataId);
										}
									});
						}else{
							imgAd.setImageResource(R.drawable.ad_loading);
						}

						mSlAdmob.addView(viewAdItem);

						// One indicator per ad, so indicator indexes line up with banner page
						// indexes used by the scroll callback.
						ImageView imgSlide = new ImageView(HomePageActivity.this);
						imgSlide.setImageResource(R.drawable.slide_normal);
						imgSlide.setPadding(3, 0, 3, 0);
						mViewSlide.addView(imgSlide);
						mImgSlideList.add(imgSlide);
					}
					
					// The first page is shown first, so its indicator starts pressed.
					if(mImgSlideList != null && mImgSlideList.size() > 0){
						mImgSlideList.get(0).setImageResource(
								R.drawable.slide_press);
					}

					// With a single ad, neither the indicator row is made visible here nor is a
					// timer started.
					if (result.getList().size() > 1) {
						mViewSlide.setVisibility(View.VISIBLE);
						Timer timer = new Timer();
						// Any timer from an earlier load is cancelled before the new one is
						// stored, so only one advances the banner.
						if (mTimer != null) {
							mTimer.cancel();
						}
						mTimer = timer;
						TimerTask task = new TimerTask() {

							@Override
							public void run() {

								// Timer tasks run on a background thread, so the page change is
								// posted to the UI thread.
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										mSlAdmob.snapToNextScreen();
									}
								});
							}

						};
						timer.schedule(task, AD_SWITCHING_INTERVAL,
								AD_SWITCHING_INTERVAL);
					}
				}
			}

		}
	}

	/**
	 * Sends the collected order ids with the logged-in customer id under the mapping method and
	 * marks order_uploaded only when the reply's result field is "00".
	 */
	class UploadUserOrderTask extends AsyncTask<List<Long>, Void, Void> {

		@Override
		protected Void doInBackground(List<Long>... params) {
			List<Long> orderIdList = params[0];
			String url = getString(R.string.upload_user_order_url);
			HashMap<String, String> hashParams = new HashMap<String, String>();

			hashParams.put("method", "mapping");

			HashMap<String, Object> hashReq = new HashMap<String, Object>();
			hashReq.put("version", "1.0");
			hashReq.put("orderId", orderIdList);
			// User info is fetched again here; the login callback checked it was non-null just
			// before starting this task.
			hashReq.put("custId", LoginUtil.getUserInfo(HomePageActivity.this).custId);

			hashParams.put("req", CommTools.objectMap2JsonString(hashReq)
					.toString());

			try {
				String result = HttpHelper.doRequestForString(
						HomePageActivity.this, url,
						0, hashParams);

				// An empty reply, a non-00 code or any exception leaves the flag false, so the
				// upload is retried after a later successful login.
				if (result != null && !"".equals(result)) {
					JSONObject myJSONObject = new JSONObject(result);
					String code = myJSONObject.optString("result");
					if (code != null && code.equals("00")) {
						SharedPreferences.Editor prefEditor = getPreference().edit();
						prefEditor.putBoolean("order_uploaded", true);
						prefEditor.commit();
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

	}
}
