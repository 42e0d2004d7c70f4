/*
 * Runs one position fix at a time through a singleton. When Wi-Fi is on, startLocate first scans
 * it for up to 5 seconds. The handler then starts coarse and fine requests on the location
 * service, passing the scan results as JSON, under a 60-second timeout. The location callback
 * parses each accepted result, stores it in the application and posts a success message; a fine
 * result stops updates. Scan, result and timeout events all pass through mHandler, so
 * LocateCallback is called on that handler's thread, and cancelLocate removes the pending steps.
 */
package com.welnelio.restaurant.view.comm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;

import com.welnelio.restaurant.view.R;
import com.welnelio.restaurant.view.parser.LocationParser;
import com.welnelio.shareModule.comm.Log;
import com.ralbetro.location.RalbetroLocation;
import com.ralbetro.location.LocationCallBack;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定位
 */
public class Locate {
	/** WIFI管理器 */
	private WifiManager mWifiManager;

	/**
	 * Holds scan results as objects with mac_address and signal_strength; it is null when Wi-Fi is
	 * off and is then passed to the service as null.
	 */
	private JSONArray mWifiJsonArray;
	private LocationInfo mLocationInfo;

	/**
	 * Replaced on each startLocate, so only the latest caller gets results; startLocate must run
	 * before any message reaches the handler.
	 */
	private LocateCallback mLocateCallback;

	/** 定位服务 */
	private RalbetroLocation mLocation;

	/** 上下文 */
	private Context mContext;

	/** 定位状态 */
	private int mLocateState = 0;// 0:开始定位；1:粗略定位成功；2:精确定位成功

	/**
	 * Message codes for mHandler; the two timeouts are in milliseconds for postDelayed.
	 */
	private final int LOCATION_SUCCESS = 9;
	private final int LOCATION_FAILED = 10;
	private final int START_LOCATION = 12;
	private final int LOCATION_TIMEOUT = 60 * 1000;// 定位超时1分钟
	private final int SCAN_WIFI_TIMEOUT = 5 * 1000;// 扫描信号超时5秒钟

	/**
	 * Created by the first getInstance call, which keeps that call's context; later calls return
	 * the same object and ignore their argument.
	 */
	private static Locate mInstance;

	public interface LocateCallback {
		public void onLocateResult(boolean success, LocationInfo loc);
	}

	/**
	 * 创建本类单例对象
	 * 
	 * @param context
	 *            上下文
	 * @return 对象
	 */
	public static Locate getInstance(Context context) {
		if (null == mInstance) {
			mInstance = new Locate(context);
		}
		return mInstance;
	}

	/** 定位回调 */
	private LocationCallBack myCallBack = new LocationCallBack() {
		// State 0 takes any result, state 1 only a fine one, and state 2 none. A coarse fix with
		// nonzero coordinates moves 0 to 1 and is reported; a later fine fix moves 1 to 2, is
		// reported and stops updates. A fix at 0.0 is still reported but leaves the state
		// unchanged, so later coarse results are still taken.
		public synchronized void handleLocation(String location, int isFine) {
			if (mLocateState == 0 || (mLocateState == 1 && isFine == 1)) {
				// 定位成功，不再进行粗略定位
				Log.v("locate", location);
				try {
					mLocationInfo = LocationParser.parseLocation(location);
					if (mLocationInfo != null) {
						((CTApplication) mContext.getApplicationContext())
								.setPosition(mLocationInfo);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A parse failure returns without a success message, leaving the outcome to
					// later results or the timeout.
					return;
				}
				if (mLocationInfo != null) {
					if (mLocationInfo.getLatitude() != 0.0 //纬度
							&& mLocationInfo.getLongitude() != 0.0)//经度
						mLocateState++;
				}
				// Only a fine result ends the session; cancelling the timeout keeps
				// LOCATION_FAILED from following it.
				if (isFine == 1) {
					mLocation.removeUpdate();
					mHandler.removeCallbacks(mLocationTimeoutRunnable);
				}
				Message msg = new Message();
				msg.what = LOCATION_SUCCESS;
				mHandler.sendMessage(msg);

			}
		}// end of handleLocation(String location)
	};

	/** 接收Wi-Fi扫描完毕通知 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		public void onReceive(Context c, Intent intent) {
			Log.v("locate", "onReceive");
			String action = intent.getAction();
			if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
				// Unregistering at once means this runs for the first scan broadcast only.
				mContext.unregisterReceiver(mReceiver);
				mWifiJsonArray = null;
				if (mWifiManager != null) {
					mWifiJsonArray = new JSONArray();
					List<ScanResult> wifiList = mWifiManager.getScanResults();
					try {
						for (int i = 0; i < wifiList.size(); i++) {
							JSONObject jObject = new JSONObject();
							jObject.put("mac_address", wifiList.get(i).BSSID);
							jObject.put("signal_strength", wifiList.get(i).level);
							mWifiJsonArray.put(jObject);
						}
					} catch (Exception ex) {
					}
				}
				// Cancels the 5-second fallback so that it does not post a second START_LOCATION.
				mHandler.removeCallbacks(mScanWifiTimeoutRunnable);
				Message msg = new Message();
				msg.what = START_LOCATION;
				mHandler.sendMessage(msg);
			}
		}
	};

	/**
	 * Built without a Looper, so it runs on the thread that created this Locate, and every
	 * LocateCallback call comes from here.
	 */
	Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {

			case LOCATION_SUCCESS:
				mLocateCallback.onLocateResult(true, mLocationInfo);
				break;

			case LOCATION_FAILED:
				mLocation.removeUpdate();
				mLocateCallback.onLocateResult(false, null);
				break;

			case START_LOCATION:
				mLocation = RalbetroLocation.getInstance(mContext, myCallBack,
						mContext.getString(R.string.map_apikey));
				// Clears the previous session and its pending timeout before the new requests, so
				// only one timeout is pending at a time.
				mLocation.releaseLocation();
				mHandler.removeCallbacks(mLocationTimeoutRunnable);

				String jsonArray = null;
				if (mWifiJsonArray != null) {
					jsonArray = mWifiJsonArray.toString();
				}
				RalbetroLocation.setWifiArray(jsonArray);

				// Reset so that the first result of the new session is accepted.
				mLocateState = 0;

				// 开始定位
				mLocation.requestCoarseLocation();
				mLocation.requestFineLocation();

				// 设置定位超时
				mHandler.postDelayed(mLocationTimeoutRunnable, LOCATION_TIMEOUT);
				break;

			}// end of switch
		}// end of handleMessage
	};// end of new Handler

	/** 定位超时 */
	private Runnable mLocationTimeoutRunnable = new Runnable() {

		@Override
		public void run() {
			// After at least one usable fix, only the updates stop and no failure is reported;
			// otherwise the caller gets false with null.
			if (mLocateState >= 1) {
				mLocation.removeUpdate();
			} else {
				Message msg = new Message();
				msg.what = LOCATION_FAILED;
				mHandler.sendMessage(msg);
			}
		}

	};

	/** 扫描信号超时 */
	private Runnable mScanWifiTimeoutRunnable = new Runnable() {

		@Override
		public void run() {
			// The scan took more than 5 seconds, so locating starts with whatever mWifiJsonArray
			// holds.
			Message msg = new Message();
			msg.what = START_LOCATION;
			mHandler.sendMessage(msg);
		}

	};

	private Locate(Context context) {
		mContext = context;
	}

	/**
	 * 开始定位
	 * 
	 * @param callBack
	 *            定位完成回调
	 */
	public void startLocate(LocateCallback callBack) {
		mLocateCallback = callBack;
		mWifiManager = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);

		// With Wi-Fi off there is nothing to scan, so locating starts at once with no Wi-Fi data.
		if (mWifiManager.isWifiEnabled()) {
			mContext.registerReceiver(mReceiver, new IntentFilter(
					WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
			mWifiManager.startScan();
			mHandler.postDelayed(mScanWifiTimeoutRunnable, SCAN_WIFI_TIMEOUT);
		} else {
			mWifiJsonArray = null;
			Message msg = new Message();
			msg.what = START_LOCATION;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * 取消定位
	 */
	public void cancelLocate() {
		mHandler.removeCallbacks(mScanWifiTimeoutRunnable);
		// Removes the scan fallback and any queued START_LOCATION. unregisterReceiver throws
		// IllegalArgumentException when the receiver is not registered, and that exception is
		// ignored.
		mHandler.removeMessages(START_LOCATION);
		try {
			mContext.unregisterReceiver(mReceiver);
		} catch (IllegalArgumentException e) {
			// 未注册或已注销
		}
		// mLocation is null until a session has started, so before then there are no updates or
		// timeout to stop.
		if (mLocation != null) {
			mLocation.removeUpdate();
			mHandler.removeCallbacks(mLocationTimeoutRunnable);
		}
	}
}
