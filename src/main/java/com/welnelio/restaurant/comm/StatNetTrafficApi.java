/*
 * Ties the traffic monitor to activity lifecycle and uploads the accumulated traffic. init starts
 * monitoring once and uploads on a background thread; pause requests reach the monitor 2 seconds
 * late through a Handler, and resume cancels a pending pause. The upload moves the monitor's
 * string totals into long totals kept in the same preferences file and clears them on success.
 */
package com.welnelio.restaurant.comm;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.welnelio.restaurant.entity.ResultInfo;
import com.welnelio.restaurant.parser.ResultParser;
import com.welnelio.restaurant.view.R;
import com.welnelio.shareModule.comm.Log;
import com.welnelio.statapi.PhoneUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public abstract class StatNetTrafficApi {
	private static final int STOP_MONITOR = 0;	
	public static void ActivityOnResume(Context context)
	{		
		// Cancels a pause queued within the last 2 seconds, so moving between activities keeps the
		// same timer and baselines.
		handler.removeMessages(STOP_MONITOR);		
	    NetTrafficMonitor.ResumeMonitor(context);          
	}
	
	public static void ActivityOnPause(Context context)
	{	
		Message msg = new Message();
		msg.what = STOP_MONITOR;
		msg.obj = context;
		// The activity is carried in msg.obj for PauseMonitor.
		handler.sendMessageDelayed(msg, 2000);
	}	
	
	public static void init(final Context context)
	{
		// Repeated init calls while monitoring runs start no second upload.
		if (!NetTrafficMonitor.isMonitor()) {
			NetTrafficMonitor.StartMonitor(context);			
			new Thread(new Runnable(){
				@Override
				public void run() {	
					// Run off the calling thread because statTF performs a network request.
					statTF(context);					
				}
			}).start();
		}
	}
	
	public static void exit(final Context context)
	{
		NetTrafficMonitor.EndMonitor(context);
	}
	
	private static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case STOP_MONITOR:
				    NetTrafficMonitor.PauseMonitor((Context)msg.obj);
				break;
			}
			super.handleMessage(msg);
		}		
	};
	
	private static String statTF(final Context context) {
		
		SharedPreferences settings = context.getSharedPreferences(NetTrafficMonitor.PREFS_TS, Context.MODE_PRIVATE);
		
		String gprsDown = settings.getString("gprsDown", "0.00");
		String gprsUp = settings.getString("gprsUp", "0.00");
		String wifiDown = settings.getString("wifiDown", "0.00");
		String wifiUp = settings.getString("wifiUp", "0.00");
		// Long totals already moved out of the string totals but not yet confirmed by the server.
		long preMobile = settings.getLong("mobile", 0);
		long preWifi = settings.getLong("wifi", 0);		
		// Example: gprsDown "1500.0", gprsUp "500.0" and preMobile 3000 give mobile 5000.
		long mobile = (long) (Double.parseDouble(gprsDown) + Double.parseDouble(gprsUp)) + preMobile;
		long wifi = (long) (Double.parseDouble(wifiDown) + Double.parseDouble(wifiUp)) + preWifi;
		Log.v("chong1", "mobile=" + (mobile - preMobile) + "," + "wifi=" + (wifi - preWifi));
		
		SharedPreferences.Editor editor = settings.edit();
		// Zeroing the strings before the upload lets deltas the monitor adds from now on build up
		// separately from the amount being sent.
		editor.putString("gprsDown", "0.00");
		editor.putString("gprsUp", "0.00");
		editor.putString("wifiDown", "0.00");
		editor.putString("wifiUp", "0.00");
		editor.commit();
		editor = settings.edit();
		editor.putLong("mobile", mobile);
		editor.putLong("wifi", wifi);
		editor.commit();
		
		
		String url = context.getString(R.string.prod_traffic_stat);
		HashMap<String, String> hashParams = new HashMap<String, String>();

		hashParams.put("method", "uploadTraffic");
		hashParams.put("version", "1.0");
		// Requires context to be an Activity whose Application is a CTApplication, or the casts
		// throw.
		hashParams.put("provinceId", ((CTApplication) ((Activity) context)
				.getApplication()).getCurrentProvinceId());
		hashParams.put("cityId", ((CTApplication) ((Activity) context)
				.getApplication()).getCurrentCityId());

		if (LoginUtil.isLogin(context) && LoginUtil.getUserInfo(context) != null) {
			hashParams.put("phone", LoginUtil.getUserInfo(context).phone);
		}
		if (PhoneUtil.getImsi(context) != null) {
			hashParams.put("imsi", PhoneUtil.getImsi(context));
		}
		if (PhoneUtil.getEsn(context) != null) {
			hashParams.put("deviceNo", PhoneUtil.getEsn(context));
		}
		// Sends the cumulative totals, including any amount from earlier failed uploads.
		hashParams.put("traffic", mobile + "");
		hashParams.put("wifi", wifi + "");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		hashParams.put("uploadTime", sdf.format(new Date()));

		ResultInfo rInfo = null;

		try {
			rInfo = ResultParser.parseResultInfo(CommTools
					.getSendRequestJson(context).executeForString(url,
							hashParams));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Only result code "00" zeroes the totals; on any failure or exception they stay and are
		// added into the next upload.
		if (rInfo != null && rInfo.getResultCode() != null
				&& rInfo.getResultCode().equals("00")) {
			editor = settings.edit();
			editor.putLong("mobile", 0);
			editor.putLong("wifi", 0);
			editor.commit();
		}
		return null;
	}
}
