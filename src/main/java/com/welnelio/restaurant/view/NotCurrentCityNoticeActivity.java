/*
 * Asks the user to confirm switching to the city found by location, then resolves that city's
 * details off the UI thread and stores them in the default shared preferences. onCreate reads a
 * LocationInfo and a Source string from the launching intent and fills in the notice text. The OK
 * button starts GetCityInfoTask and swaps the notice panel for the waiting panel. On success the
 * task relaunches LauncherAppActivity with the same Source and finishes all activities through
 * CommTools; on failure it posts Constant.UNKNOWERROR to the inherited mHandler. onDestroy cancels
 * a task that has not finished.
 */
package com.welnelio.restaurant.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.welnelio.restaurant.view.comm.CityInfo;
import com.welnelio.restaurant.view.comm.CommTools;
import com.welnelio.restaurant.view.comm.Constant;
import com.welnelio.restaurant.view.comm.LocationInfo;
import com.welnelio.shareModule.BaseActivity;

/***
 *  描述: 切换定位城市提示界面
 */

public class NotCurrentCityNoticeActivity extends BaseActivity implements View.OnClickListener {
	
	private Context mContext;
	private LocationInfo mLocationInfo;
	private String mSource;
	private TextView mTvNoticeMessage;
	private Button mBtnOK;
	private Button mBtnCancel;
	private TextView mTvWaitingMessage;
	private View mViewNotice;
	private View mViewWaiting;
	private GetCityInfoTask mGetCityInfoTask;
	
	//====================================================================================
	// 框架代码
	//====================================================================================
	
	/***
	 * 初始化界面
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.not_current_city_notice);
		
		mContext = this;
		
		Intent intent = getIntent();
		// The intent must carry "LocationInfo", because the notice text below dereferences it
		// without a null check.
		mLocationInfo = (LocationInfo) intent.getSerializableExtra("LocationInfo");
		// Source is only passed on to LauncherAppActivity after a successful switch.
		mSource = intent.getStringExtra("Source");
		
		mTvNoticeMessage = (TextView) findViewById(R.id.tvNoticeMessage); 
		mBtnOK = (Button) findViewById(R.id.btnOK); 
		mBtnCancel = (Button) findViewById(R.id.btnCancel); 
		mTvWaitingMessage = (TextView) findViewById(R.id.tvWaitingMessage); 
		mViewNotice = findViewById(R.id.layoutNotice);
		mViewWaiting = findViewById(R.id.layoutWaiting);
		
		mTvNoticeMessage.setText("您当前所在的是" + mLocationInfo.getCityName() + "，确认进行切换吗？");
		mTvWaitingMessage.setText("切换城市中...");
		
		mBtnOK.setOnClickListener(this);
		mBtnCancel.setOnClickListener(this);
	}
	
	/***
	 * 点击事件监听器
	 * param View view - 点击对象
	 */
	@Override
	public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnOK:
            	// Cancels an earlier task that is still pending or running before a new one is
            	// started, so at most one task is writing the location preferences.
            	if (mGetCityInfoTask != null && mGetCityInfoTask.getStatus() != AsyncTask.Status.FINISHED) {
            		mGetCityInfoTask.cancel(true);
            	}
            	mGetCityInfoTask = new GetCityInfoTask();
            	mGetCityInfoTask.execute();
            	mViewNotice.setVisibility(View.GONE);
            	mViewWaiting.setVisibility(View.VISIBLE);
                break;
            case R.id.btnCancel:
                finish();
                break;
            default:
                break;
        }
	}
	
	/***
     * 销毁时取消未完成的任务
     */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// A task cancelled here gets onCancelled instead of onPostExecute, so it neither
		// relaunches the app nor posts a message after this activity is gone.
		if (mGetCityInfoTask != null && mGetCityInfoTask.getStatus() != AsyncTask.Status.FINISHED) {
    		mGetCityInfoTask.cancel(true);
    	}
	}
	
	//====================================================================================
	// 线程代码
	//====================================================================================
	
	/***
	 * 描述: 获取城市信息
	 */
	private class GetCityInfoTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			CityInfo currentCity;
			
			// Maps the location's area code to a city code, then maps that code to a CityInfo; a
			// null CityInfo means the city could not be resolved, and the task returns false.
			currentCity = CommTools.getCityInfo(mContext, 
					CommTools.getCityCode(mContext, mLocationInfo.getAreaCode()));
			if (currentCity != null) {
				// 提交位置信息
				SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(mContext);
				SharedPreferences.Editor editor = preference.edit();
				editor.putString("location_city", currentCity.getCityName());
				editor.putString("location_citycode", currentCity.getCityCode());
				editor.putString("location_cityid", currentCity.getCityId());
				editor.putString("location_provincecode", currentCity.getProvinceCode());
				editor.putString("location_provinceid", currentCity.getProvinceId());
				// The change_city flag is written together with the five location fields; commit()
				// writes synchronously, so the values are stored before onPostExecute relaunches
				// the app.
				editor.putBoolean("change_city", true);
				editor.commit();
				
				return true;
			} else {
				return false;
			}
		}
		
		/***
		 * 处理切换结果
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result != null) {
				if (result) {
					// CLEAR_TOP plus finishAllActivity closes every other screen, so the app
					// restarts from LauncherAppActivity with the new city stored in preferences.
					Intent intent = new Intent(mContext, LauncherAppActivity.class);
					intent.putExtra("Source", mSource);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mContext.startActivity(intent);
					
					// 清空所有界面
					CommTools.finishAllActivity(mContext, true);
				} else {
					// The failure is not shown here; it is passed to the inherited mHandler as
					// Constant.UNKNOWERROR.
					Message msg = new Message();
					msg.what = Constant.UNKNOWERROR;
					mHandler.sendMessage(msg);
				}
			}
		}
	}
	
}
