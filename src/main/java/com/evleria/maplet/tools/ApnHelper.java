/*
 * Wraps Android connectivity, telephony and content-resolver services to inspect and change the
 * device's mobile data setup. The constructor caches the resolver and two system services from the
 * given context, and the status methods fall back to -1, false or null when those are missing.
 * changeApnType reads the preferred APN row, and if its user does not already start with the
 * requested type, finds a carrier row that matches the SIM's codes and user, writes that row's id
 * as the preferred APN, then asks ConnectivityManager to start the feature. Other methods toggle
 * Wi-Fi, report data and network state, and enable data through the telephony binder by
 * reflection.
 */
package com.evleria.maplet.tools;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

public class ApnHelper {
	public Context					m_Context				= null;
	private ConnectivityManager		m_ConnectivityManager	= null;
	private TelephonyManager		m_telephonyManager		= null;
	// ------APN选择相关--------
	public final static String	CTNET						= "ctnet";
	public final static String	CTWAP						= "ctwap";
	private ContentResolver		m_contentResolver			= null;
	/**
	 * Carriers table that selectApnInfo searches for a row matching the SIM.
	 */
	private static final Uri	CONTENT_URI					= Uri.parse("content://telephony/carriers");
	/**
	 * Single-row view of the preferred APN; writing an apn_id value here selects which carrier row
	 * is used by default.
	 */
	private static final Uri	PREFERRED_APN_URI			= Uri.parse("content://telephony/carriers/preferapn");
	public final static String	OPENWIFI					= "open";
	public final static String	CLOSEWIFI					= "close";
	
	/**
	 * With a null context every cached field stays null, so getNetWorkType, getDataState,
	 * getDefaultAPN and isConnectInternet return -1, -1, null and false, while the methods that
	 * read m_Context directly need a non-null context.
	 */
	public ApnHelper(Context context) {
		m_Context = context;
		if (m_Context != null) {
			m_contentResolver = m_Context.getContentResolver();
			m_ConnectivityManager = (ConnectivityManager) m_Context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			m_telephonyManager = (TelephonyManager) m_Context
					.getSystemService(Context.TELEPHONY_SERVICE);
		}
	}
	
	/**
	 * 
	 * @return MCC (mobile country code) 移动国家代码（中国的为460）
	 */
	private String getMCC() {
		// getSimOperator returns the MCC and MNC joined together, and the MCC is always its first
		// three digits, so "12345" gives "123".
		TelephonyManager tm = (TelephonyManager) m_Context.getSystemService(Context.TELEPHONY_SERVICE);
		// 返回移动终端的MCC（Mobile Country Code，移动国家代码）和MNC（Mobile Network Code，移动网络号码）
		return tm.getSimOperator().substring(0, 3);
	}
	
	
	private String getMNC() {
		TelephonyManager tm = (TelephonyManager) m_Context.getSystemService(Context.TELEPHONY_SERVICE);
		// 返回移动终端的MCC（Mobile Country Code，移动国家代码）和MNC（Mobile Network Code，移动网络号码）
		String numeric = tm.getSimOperator();
		// Everything after the three-digit MCC is the MNC, so it can be two or three digits;
		// "12345" gives "45".
		return numeric.substring(3, numeric.length());
	}
	private String getSimOperator() {
		TelephonyManager tm = (TelephonyManager) m_Context.getSystemService(Context.TELEPHONY_SERVICE);
		// 返回移动终端的MCC（Mobile Country Code，移动国家代码）和MNC（Mobile Network Code，移动网络号码）
		return tm.getSimOperator();
	}
	
	/**
	 * Queries the carriers table with bound parameters and maps only the first matching row; a
	 * null cursor or an empty result gives null, and the finally block closes the cursor even if a
	 * column read throws.
	 */
	private ApnInfo selectApnInfo(String whereQuery, String[] whereParams) {
		Cursor cursor = null;
		ApnInfo apnInfo = null;
		try {
			cursor = m_contentResolver.query(CONTENT_URI, null, whereQuery,whereParams, null);
			// 获取后，不一定就有数据
			if (cursor != null && cursor.moveToFirst() && !cursor.isAfterLast()) {
					apnInfo = new ApnInfo();
					apnInfo.setId(Integer.valueOf(cursor.getString(cursor.getColumnIndex("_id"))));
					apnInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
					apnInfo.setUser(cursor.getString(cursor.getColumnIndex("user")));
					apnInfo.setApn(cursor.getString(cursor.getColumnIndex("apn")));
					apnInfo.setProxy(cursor.getString(cursor.getColumnIndex("proxy")));
					apnInfo.setPort(cursor.getString(cursor.getColumnIndex("port")));
					apnInfo.setMcc(cursor.getString(cursor.getColumnIndex("mcc")));
					apnInfo.setMnc(cursor.getString(cursor.getColumnIndex("mnc")));
					apnInfo.setNumeric(cursor.getString(cursor.getColumnIndex("numeric")));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return apnInfo;
	}
	
	/**
	 * Success means the preferred-APN update ran and the follow-up query returned a cursor; any
	 * exception along the way is swallowed and reported as false.
	 */
	private boolean setDefaultApn(int apnId) {
	    boolean res = false;
	    try {
	        ContentValues values = new ContentValues();
	        values.put("apn_id", apnId);
	        m_contentResolver.update(PREFERRED_APN_URI, values, null, null);
	        Cursor c = m_contentResolver.query(PREFERRED_APN_URI, new String[] {
	            "name", "apn"
	        }, "_id=" + apnId, null, null);
	        if (c != null) {
	            res = true;
	            c.close();
	        }
	    } catch (Exception e) {             
	    }
	    return res;
	}

	/**
	 * Returns true without touching anything when the current preferred APN's lowercased user
	 * already starts with apnType; false means no matching carrier row was found or the preferred
	 * APN could not be set.
	 */
	public boolean changeApnType(String apnType) {
		boolean isChange = true;
		String strUser = "ctnet@mycdma.cn";
		if (apnType.equalsIgnoreCase(CTWAP))
			strUser = "ctwap@mycdma.cn";

		ApnInfo apninfo = getDefaultAPN();
		if (apninfo == null || apninfo.getUser() == null
				|| !apninfo.getUser().toLowerCase().startsWith(apnType)) {
			// A candidate must match the SIM's MCC, MNC and full operator numeric, must have a
			// lowercased user equal to strUser, and must have a non-null current column.
			String whereQuery = "mcc=? and mnc=? and numeric=? and lower(user) =? and  current is not null";
			String[] whereParams = {getMCC(),getMNC(), getSimOperator(),strUser};
			ApnInfo newApninfo = selectApnInfo(whereQuery,whereParams);
			if (newApninfo != null) {
				// The network feature is requested only after the preferred APN write reports
				// success.
				if (setDefaultApn(newApninfo.getId()))
					m_ConnectivityManager.startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, apnType);
				else
					isChange = false;
			} else {
				isChange = false;
			}
		}

		return isChange;
	}

	/**
	 * Returns the ConnectivityManager type constant of the active network, or -1 when there is no
	 * manager or no active network.
	 */
	public int getNetWorkType() {
		int networkType = -1;
		if (m_ConnectivityManager != null) {
			NetworkInfo networkInfo = m_ConnectivityManager
					.getActiveNetworkInfo();
			if (networkInfo != null) {
				networkType = networkInfo.getType();
			}
		}
		return networkType;
	}

	/**
	 * Reads the preferred APN row with all its columns and maps it exactly as selectApnInfo does;
	 * null means no resolver, no cursor or no row.
	 */
	public ApnInfo getDefaultAPN() {
		ApnInfo apninfo = null;

		if (m_contentResolver != null) {
			Cursor cursor = m_contentResolver.query(PREFERRED_APN_URI, null,
					null, null, null);
			if (cursor != null) {
				cursor.moveToFirst();
				if (cursor.isAfterLast()) {
					cursor.close();
				}else{
					apninfo = new ApnInfo();
					
					apninfo.setId(Integer.valueOf(cursor.getString(cursor.getColumnIndex("_id"))));
					apninfo.setName(cursor.getString(cursor.getColumnIndex("name")));
					apninfo.setUser(cursor.getString(cursor.getColumnIndex("user")));
					apninfo.setApn(cursor.getString(cursor.getColumnIndex("apn")));
					apninfo.setProxy(cursor.getString(cursor.getColumnIndex("proxy")));
					apninfo.setPort(cursor.getString(cursor.getColumnIndex("port")));
					apninfo.setMcc(cursor.getString(cursor.getColumnIndex("mcc")));
					apninfo.setMnc(cursor.getString(cursor.getColumnIndex("mnc")));
					apninfo.setNumeric(cursor.getString(cursor.getColumnIndex("numeric")));
					
					cursor.close();
				}
			}
		}

		return apninfo;
	}

	/**
	 * Acts only from a settled state: it enables only when Wi-Fi is DISABLED and disables only
	 * when it is ENABLED, so enabling, disabling and unknown states are left alone; the result is
	 * true whatever happens.
	 */
	public boolean changeWiFiStatus(boolean bOpen) {
		WifiManager wiFiManager = (WifiManager) m_Context.getSystemService(Context.WIFI_SERVICE);

		if (bOpen) {
			switch (wiFiManager.getWifiState()) {
			case WifiManager.WIFI_STATE_DISABLED:
				wiFiManager.setWifiEnabled(true);
				break;
			default:
				break;
			}
		} else {
			switch (wiFiManager.getWifiState()) {
			case WifiManager.WIFI_STATE_ENABLED:
				wiFiManager.setWifiEnabled(false);
				break;
			}
		}
		
		return true;
	}
	
	/**
	 * Returns one of the TelephonyManager data-state constants, or -1 when no telephony service
	 * was obtained.
	 */
	public int getDataState() {
		if (m_telephonyManager == null) {
			return -1;
		}else{
			return m_telephonyManager.getDataState();
		}
	}
	
	/**
	 * Requests the feature "*" on the given network type; nothing happens without a context.
	 */
	public void startNetwork(int type) {
		if (m_Context != null) {
			ConnectivityManager Manager = (ConnectivityManager) m_Context.
					getSystemService(Context.CONNECTIVITY_SERVICE);
			Manager.startUsingNetworkFeature(type, "*");
		}
	}
	
	public void connectNetwork() {
		if (m_Context != null) {
			TelephonyManager telephonyService = (TelephonyManager) m_Context
					.getSystemService(Context.TELEPHONY_SERVICE);
			try {
				// 通过反射调用 ITelephony.enableDataConnectivity 打开数据连接
				Class<?> c = Class.forName(telephonyService.getClass()
						.getName());
				// getDeclaredMethod looks only at the exact runtime class, and setAccessible is
				// needed because the method is not public; any missing method or access failure is
				// printed and ignored.
				Method m = c.getDeclaredMethod("getITelephony");
				m.setAccessible(true);
				Object telephonyStub = m.invoke(telephonyService);

				// The stub's class is resolved from its runtime name, so enableDataConnectivity
				// must be declared on that concrete class.
				c = Class.forName(telephonyStub.getClass().getName());
				m = c.getDeclaredMethod("enableDataConnectivity");
				m.setAccessible(true);
				m.invoke(telephonyStub);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
	
	/**
	 * True only when an active network exists and reports itself available; being available is not
	 * the same as being connected.
	 */
	public boolean isConnectInternet() {
		boolean bInternet = false;
		if (m_ConnectivityManager != null) {
			NetworkInfo networkInfo = m_ConnectivityManager
					.getActiveNetworkInfo();
			if (networkInfo != null) {
				bInternet = networkInfo.isAvailable();
			}
		}
		return bInternet;
	}
}
