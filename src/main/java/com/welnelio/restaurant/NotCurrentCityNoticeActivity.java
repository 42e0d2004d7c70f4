/*
 * Asks the user to confirm switching to the city in the LocationInfo extra. OK swaps the notice
 * panel for the waiting panel and runs GetCityInfoTask. The task looks the city up by code, writes
 * its city and province fields and a change_city flag to the default SharedPreferences, then
 * restarts LauncherActivity with the caller's Source and finishes all activities. A failed lookup
 * posts UNKNOWERROR to mHandler.
 */
package com.welnelio.restaurant;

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

import com.welnelio.restaurant.comm.CommTools;
import com.welnelio.restaurant.comm.Constant;
import com.welnelio.restaurant.entity.CityInfo;
import com.welnelio.restaurant.entity.LocationInfo;
import com.welnelio.restaurant.view.R;

public class NotCurrentCityNoticeActivity extends com.welnelio.shareModule.BaseActivity implements View.OnClickListener {

	private TextView mTvNoticeMessage;
	private TextView mTvWaitingMessage;
	private Button mBtnOK;
	private Button mBtnCancel;

	private View mViewNotice;
	private View mViewWaiting;

	private Context mContext;
	private LocationInfo mLocationInfo;
	private String mSource;
	
	// 异步任务
	private GetCityInfoTask mGetCityInfoTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.not_current_city_notice);

        mContext = this;
        Intent intent = getIntent();
        // The "LocationInfo" extra is required, because its city name is read below without a null
        // check.
        mLocationInfo = (LocationInfo) intent.getSerializableExtra("LocationInfo");
        // Source is not used here; it is passed unchanged to LauncherActivity after a successful
        // switch.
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnOK:
                // A still-running earlier switch is cancelled before a new one starts.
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
    
    @Override
	protected void onDestroy() {
    	super.onDestroy();
    	// The task is cancelled on destroy, so its onPostExecute cannot launch LauncherActivity
    	// after this screen is gone.
    	if (mGetCityInfoTask != null && mGetCityInfoTask.getStatus() != AsyncTask.Status.FINISHED) {
        	mGetCityInfoTask.cancel(true);
        }
	}

	private class GetCityInfoTask extends AsyncTask<Void, Void, Boolean> {

    	@Override
		protected Boolean doInBackground(Void... params) {
			// The city lookup runs on the background thread. A null CityInfo returns false and
			// writes nothing.
			CityInfo currentCity = CommTools.getCityInfo(mContext, mLocationInfo.getCityCode());
			if (currentCity != null) {
				SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(mContext);
				SharedPreferences.Editor editor = preference.edit();
				editor.putString("location_city", currentCity.getCityName());
	  			editor.putString("location_citycode", currentCity.getCityCode());
	  			editor.putString("location_cityid", currentCity.getCityId());
	  			editor.putString("location_provincecode", currentCity.getProvinceCode());
	  			editor.putString("location_provinceid", currentCity.getProvinceId());
	  			editor.putBoolean("change_city", true);
	  			// commit writes synchronously, which is acceptable here because this runs off the
	  			// UI thread.
	  			editor.commit();
	  			return true;
			} else {
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result != null) {
				if (result) {
					Intent intent = new Intent(mContext, LauncherActivity.class);
					intent.putExtra("Source", mSource);
					// CLEAR_TOP together with finishAllActivity makes the restart leave the new
					// LauncherActivity as the only screen.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mContext.startActivity(intent);
					CommTools.finishAllActivity(mContext, true);
				} else {
					Message msg = new Message();
					// The waiting panel stays visible after this error; only the handler reacts.
					msg.what = Constant.UNKNOWERROR;
					mHandler.sendMessage(msg);
				}
			}
		}
    }
}
