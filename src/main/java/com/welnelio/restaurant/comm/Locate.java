/*
 * Shared location helper with one instance for the whole process. If Wi-Fi is on, it first scans
 * nearby access points and passes their MAC addresses and signal levels to RalbetroLocation; it
 * then requests coarse and fine fixes together. mLocateState moves from 0 to 2 as fixes arrive,
 * and a one-minute timeout ends the run. Results reach OnLocateResultListener through mHandler and
 * are also stored in CTApplication.
 */
package com.welnelio.restaurant.comm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;

import com.ralbetro.location.LocationCallBack;
import com.ralbetro.location.RalbetroLocation;
import com.welnelio.restaurant.entity.LocationInfo;
import com.welnelio.restaurant.parser.LocationParser;
import com.welnelio.restaurant.view.R;
import com.welnelio.shareModule.comm.Log;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定位（各画面共用一个对象）
 */
public class Locate {
	/** WIFI管理器 */
	private WifiManager mWifiManager;

	/**
	 * Built by mReceiver from the latest scan. It stays null when Wi-Fi is off or the scan times
	 * out, and START_LOCATION then passes null on.
	 */
	private JSONArray mWifiJsonArray;
	private LocationInfo mLocationInfo;
	/**
	 * Stored from msg.arg1 on success, so that a cached fix is replayed with the same type.
	 */
	private int mLocateType;// 0:粗略定位；1:GPS定位

	private OnLocateResultListener mOnLocateResultListener;

	/** 定位服务 */
	private RalbetroLocation mLocation;

	/** 上下文（应用） */
	private Context mContext;

	/** 最后取得本对象的画面 */
	private Context mCaller;

	/** 定位状态 */
	private int mLocateState = 0;// 0:开始定位；1:粗略定位成功；2:精确定位成功

	/** GPS优先：粗略定位的结果等到超时仍无GPS定位时才返回 */
	private boolean mGpsFirst;

	/**
	 * True only while mReceiver is registered, so stopScan never unregisters it twice.
	 */
	private boolean mScanning;

	private final int LOCATION_SUCCESS = 9;
	private final int LOCATION_FAILED = 10;
	private final int START_LOCATION = 12;
	private final int LOCATION_TIMEOUT = 60 * 1000;// 定位超时1分钟
	private final int SCAN_WIFI_TIMEOUT = 5 * 1000;// 扫描信号超时5秒钟

	private static Locate mInstance;

	public static Locate getInstance(Context context) {
		if (null == mInstance) {
			mInstance = new Locate(context.getApplicationContext());
		}
		// Every call replaces mCaller, so onDestroy only checks the most recent caller.
		mInstance.mCaller = context;
		return mInstance;
	}

	/** 定位回调（定位服务的线程） */
	private LocationCallBack myCallBack = new LocationCallBack() {
		public synchronized void handleLocation(String location, int isFine) {
			// Accepts any fix while none has been taken, and after that only a fine one. Example:
			// a coarse fix moves the state from 0 to 1, a later coarse fix at state 1 is dropped,
			// and a fine fix moves it to 2; after that, everything is ignored.
			if (mLocateState == 0 || (mLocateState == 1 && isFine == 1)) {
				Log.v("locate", location);
				LocationInfo info = null;
				try {
					info = LocationParser.parseLocation(mContext, location);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// A fix that does not parse, or has a zero latitude or longitude, is dropped
				// without changing state, so the run keeps waiting.
				if (info == null || info.getLatitude() == 0.0
						|| info.getLongitude() == 0.0) {
					return;
				}
				mLocationInfo = info;
				mLocateState++;
				// A fine fix ends the run: updates stop and the pending timeout is cancelled.
				if (isFine == 1) {
					mLocation.removeUpdate();
					mHandler.removeCallbacks(mLocationTimeoutRunnable);
				} else if (mGpsFirst) {
					return;
				}
				// arg1 carries isFine. Posting through mHandler moves the listener call off the
				// location service's thread.
				mHandler.obtainMessage(LOCATION_SUCCESS, isFine, 0, mLocationInfo)
						.sendToTarget();
			}
		}
	};

	/** 接收Wi-Fi扫描完毕通知 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		public void onReceive(Context c, Intent intent) {
			// Unregistering and cancelling the scan timeout first keeps a late timeout from
			// starting a second run.
			stopScan();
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
			// Location starts even if building the JSON failed part way, using whatever entries
			// were added.
			mHandler.sendEmptyMessage(START_LOCATION);
		}
	};

	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {

			case LOCATION_SUCCESS:
				mLocateType = msg.arg1;
				// 位置存入应用，画面从应用取当前位置
				if (msg.obj != null) {
					((CTApplication) mContext).setPosition((LocationInfo) msg.obj);
				}
				if (mOnLocateResultListener != null) {
					mOnLocateResultListener.onLocateResult(true,
							(LocationInfo) msg.obj, msg.arg1);
				}
				break;

			case LOCATION_FAILED:
				mLocation.removeUpdate();
				if (mOnLocateResultListener != null) {
					mOnLocateResultListener.onLocateResult(false, null, 0);
				}
				break;

			case START_LOCATION:
				mLocation = RalbetroLocation.getInstance(mContext, myCallBack,
						mContext.getString(R.string.map_apikey));
				// The service is fetched again and released before each run, then given the Wi-Fi
				// data collected just before.
				mLocation.releaseLocation();
				RalbetroLocation.setWifiArray(mWifiJsonArray == null ? null
						: mWifiJsonArray.toString());
				// Resetting here drops the previous fix, so a replay is no longer possible once a
				// new run has started.
				mLocateState = 0;
				mLocationInfo = null;

				// 开始定位
				mLocation.requestCoarseLocation();
				mLocation.requestFineLocation();

				// 设置定位超时
				mHandler.postDelayed(mLocationTimeoutRunnable, LOCATION_TIMEOUT);
				break;
			}
		}
	};

	/** 定位超时 */
	private Runnable mLocationTimeoutRunnable = new Runnable() {

		@Override
		public void run() {
			// Reaching here with a fix normally means only a coarse one came, because a fine fix
			// cancels this runnable. That fix is sent now in GPS-first mode; otherwise it was
			// already sent.
			if (mLocateState >= 1) {
				mLocation.removeUpdate();
				if (mGpsFirst) {
					mHandler.obtainMessage(LOCATION_SUCCESS, 0, 0, mLocationInfo)
							.sendToTarget();
				}
			} else {
				mHandler.sendEmptyMessage(LOCATION_FAILED);
			}
		}

	};

	/** 扫描信号超时 */
	private Runnable mScanWifiTimeoutRunnable = new Runnable() {

		@Override
		public void run() {
			// No scan result within five seconds: location starts without Wi-Fi data.
			stopScan();
			mHandler.sendEmptyMessage(START_LOCATION);
		}

	};

	private Locate(Context context) {
		mContext = context;
	}

	public void startLocate(OnLocateResultListener listener, boolean reLocate) {
		startLocate(listener, reLocate, false);
	}

	/**
	 * 开始定位
	 * 
	 * @param reLocate
	 *            false时已定位到的位置直接返回
	 * @param gpsFirst
	 *            GPS优先
	 */
	public void startLocate(OnLocateResultListener listener, boolean reLocate,
			boolean gpsFirst) {
		mOnLocateResultListener = listener;
		// With reLocate false and a fix already held, the cached fix is replayed and no scan or
		// request starts.
		if (!reLocate && mLocateState >= 1) {
			mHandler.obtainMessage(LOCATION_SUCCESS, mLocateType, 0, mLocationInfo)
					.sendToTarget();
			return;
		}
		// Clears any scan, queued start or timeout from an earlier call, so that two runs never
		// overlap.
		cancelLocate();
		mGpsFirst = gpsFirst;
		mWifiJsonArray = null;
		mWifiManager = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
		// 不开WIFI时不扫描信号，直接开始定位
		if (mWifiManager.isWifiEnabled()) {
			mScanning = true;
			mContext.registerReceiver(mReceiver, new IntentFilter(
					WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
			mWifiManager.startScan();
			mHandler.postDelayed(mScanWifiTimeoutRunnable, SCAN_WIFI_TIMEOUT);
		} else {
			mHandler.sendEmptyMessage(START_LOCATION);
		}
	}

	private void stopScan() {
		if (mScanning) {
			mScanning = false;
			mContext.unregisterReceiver(mReceiver);
			mHandler.removeCallbacks(mScanWifiTimeoutRunnable);
		}
	}

	/**
	 * 取消定位
	 */
	public void cancelLocate() {
		stopScan();
		mHandler.removeMessages(START_LOCATION);
		mHandler.removeCallbacks(mLocationTimeoutRunnable);
		if (mLocation != null) {
			mLocation.removeUpdate();
		}
	}

	/**
	 * 画面关闭时释放定位；定位已由其他画面接手时不释放
	 */
	public void onDestroy() {
		// If the most recent caller is an Activity that is not finishing, a newer screen owns the
		// shared run, so it keeps going. A caller that is not an Activity always releases it.
		if (mCaller instanceof Activity && !((Activity) mCaller).isFinishing()) {
			return;
		}
		cancelLocate();
		mOnLocateResultListener = null;
		mCaller = null;
	}
}
