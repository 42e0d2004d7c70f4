/*
 * Reads and switches the phone's mobile access point through the telephony carriers content
 * provider, and reports or changes mobile, Wi-Fi and connectivity state. The constructor takes the
 * context from the MainInfo singleton and caches a content resolver, connectivity manager and
 * telephony manager. If that context is null, the cached objects stay null and the guarded getters
 * fall back to -1, false or null, while the SIM-code and Wi-Fi methods need a non-null context.
 * changeApnType drives the main path: it reads the preferred APN with getDefaultAPN, and if that
 * APN does not match, finds a row by SIM operator codes and user with selectApnInfo, stores it
 * through setDefaultApn, then starts the mobile feature.
 */
package com.evleria.tools;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.evleria.MainInfo;

import java.lang.reflect.Method;

/**
 * Each instance captures the context once, when it is built; NetTool creates a new one per request
 * and uses only getNetWorkType and getDefaultAPN.
 */
public class ApnHelper
{
	// APN连接
	private static final Uri CONTENT_URI = Uri.parse("content://telephony/carriers");
	// 默认APN
	private static final Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");
	/**
	 * CTWAP and CTNET serve both as the apnType argument of changeApnType and as the prefix
	 * matched against an APN's lower-cased user name; NetTool routes through the APN proxy only
	 * when the user starts with CTWAP.
	 */
	public static final String CTWAP = "ctwap";
	public static final String CTNET = "ctnet";
	public static final String OPENWIFI = "open";
	public static final String CLOSEWIFI = "close";

	public Context m_Context = null;
	private ContentResolver m_contentResolver = null;
	private ConnectivityManager m_ConnectivityManager = null;
	private TelephonyManager m_telephonyManager = null;


	/**
	 * If MainInfo has no context yet, every cached service stays null, so build the helper after
	 * that context is set.
	 */
	public ApnHelper() {

		m_Context = MainInfo.GetInstance().GetContext();
		if (m_Context != null)
		{
			m_contentResolver = m_Context.getContentResolver();
			m_ConnectivityManager = (ConnectivityManager) m_Context.getSystemService(Context.CONNECTIVITY_SERVICE);
			m_telephonyManager = (TelephonyManager) m_Context.getSystemService(Context.TELEPHONY_SERVICE);
		}
	}
	// 获取mcc
	private String getMCC()
	{
		// The MCC is the first three characters of the SIM operator code, e.g. "12345" gives
		// "123"; with fewer than three characters, as when no operator is reported, substring
		// throws StringIndexOutOfBoundsException.
		TelephonyManager tm = (TelephonyManager) m_Context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getSimOperator().substring(0, 3);
	}

	// 获取mnc
	private String getMNC()
	{
		// The MNC is everything after the first three characters, so "12345" gives "45" and
		// "123456" gives "456".
		TelephonyManager tm = (TelephonyManager) m_Context.getSystemService(Context.TELEPHONY_SERVICE);
		String numeric = tm.getSimOperator();
		return numeric.substring(3, numeric.length());
	}

	// 获取numeric
	private String getSimOperator()
	{
		// The full operator code fills the numeric parameter, so a carriers row must agree on mcc,
		// mnc and numeric together to match.
		TelephonyManager tm = (TelephonyManager) m_Context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getSimOperator();
	}

	/**
	 * 选择APN，返回匹配的APN信息
	 * 
	 * @return
	 */
	private ApnInfo selectApnInfo(String whereQuery, String[] whereParams)
	{
		// Runs the selection against the whole carriers table with all columns and copies nine
		// named columns of the first row into an ApnInfo; _id is parsed from its string form with
		// Integer.valueOf, so a non-numeric id throws NumberFormatException.
		ApnInfo apnInfo = null;
		Cursor cursor = null;
		try {
			cursor = m_contentResolver.query(CONTENT_URI, null, whereQuery, whereParams, null);
			// With no cursor or no matching row this returns null. When several rows match, only
			// the first is read.
			if (cursor == null || !cursor.moveToFirst() || cursor.isAfterLast())
			{
				return apnInfo;
			}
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
		} finally {
			if (cursor != null)
				cursor.close();

		}
		return apnInfo;

	}

	/**
	 * 设置APN
	 * 
	 * @param id
	 *            数据库的ID
	 * @return 成功返回true，失败返回false
	 */
	private boolean setDefaultApn(int id)
	{
		// Writes the row id into apn_id at the preferred-APN URI, then queries that URI for the
		// same _id; success means only that the query returned a cursor, not the update count or
		// the number of rows, and any exception leaves the result false.
		boolean res = false;

		try {
			ContentValues values = new ContentValues();
			values.put("apn_id", id);
			m_contentResolver.update(PREFERRED_APN_URI, values, null, null);
			Cursor c = m_contentResolver.query(PREFERRED_APN_URI, new String[] { "name", "apn" }, "_id=" + id, null,
					null);
			if (c != null)
			{
				res = true;
				c.close();
			}
		}
		catch (Exception e)
		{

		}

		return res;

	}

	/**
	 * APN类型切换 电信 apn
	 * 
	 * @return
	 */
	public boolean changeApnType(String apnType)
	{
		// Any apnType other than ctwap, ignoring case, selects the ctnet user, so an unknown type
		// is searched for as ctnet.
		String user;
		if (apnType.equalsIgnoreCase(CTWAP))
		{
			user = "ctwap@mycdma.cn";
		}
		else
		{
			user = "ctnet@mycdma.cn";
		}

		// 默认APN信息
		ApnInfo apnInfo = getDefaultAPN();
		// If the current default APN user already starts with apnType, nothing changes. Only the
		// user is lower-cased, so apnType must be passed in lower case to match. With no default
		// APN the matching one is looked up and set, as in the map's ApnHelper. This throws if the
		// user is null.
		if (apnInfo != null && apnInfo.getUser().toLowerCase().startsWith(apnType))
		{
			return true;
		}

		// The user parameter is compared with the lower-cased stored user, and rows whose current
		// column is null are excluded.
		String whereQuery = "mcc=? and mnc=? and numeric=? and lower(user) =? and  current is not null";
		String[] whereParams = { getMCC(), getMNC(), getSimOperator(), user };

		// 查找apn存在数据库中
		ApnInfo apn = selectApnInfo(whereQuery, whereParams);
		if (apn == null)
		{
			// 如果找不到匹配的APN就返回false
			return false;
		}

		// 将查找的APN保存为默认APN
		if (setDefaultApn(apn.getId()))
		{
			// 开启APN
			m_ConnectivityManager.startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, apnType);
			return true;
		}
		return false;

	}

	/**
	 * 获取网络类型
	 * 
	 * @return
	 */
	public int getNetWorkType()
	{
		// Returns -1 when there is no connectivity manager or no active network, otherwise the
		// ConnectivityManager type constant; NetTool compares it with TYPE_MOBILE to decide on a
		// proxy.
		if (m_ConnectivityManager == null)
		{
			return -1;
		}
		NetworkInfo networkInfo = m_ConnectivityManager.getActiveNetworkInfo();
		if (null == networkInfo)
		{
			return -1;
		}
		return networkInfo.getType();

	}

	/**
	 * 获取默认访问点
	 * 
	 * @return
	 */
	public ApnInfo getDefaultAPN()
	{
		// Reads the first row of the preferred-APN URI with the same nine columns as
		// selectApnInfo; returns null when there is no resolver, no cursor or no row.
		ApnInfo apnInfo = null;
		if (null != m_contentResolver)
		{
			Cursor cursor = m_contentResolver.query(PREFERRED_APN_URI, null, null, null, null);
			if (cursor != null)
			{
				// moveToFirst on an empty cursor leaves it after the last row, which the
				// isAfterLast check detects.
				cursor.moveToFirst();
				if (cursor.isAfterLast())
				{
					cursor.close();
				}
				else
				{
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
					cursor.close();
				}
			}

		}
		return apnInfo;
	}

	/**
	 * 修改WIF状态
	 * 
	 * @param isOpen
	 *            true：打开wifi；false：关闭wi-fi
	 * @return 成功或失败
	 */
	public boolean changeWiFiStatus(boolean isOpen)
	{
		// Only a settled state is changed: DISABLED is switched on when opening and ENABLED is
		// switched off when closing, while enabling, disabling or unknown states are left as they
		// are. The result is true whatever setWifiEnabled reports.
		WifiManager wiFiManager = (WifiManager) m_Context.getSystemService(Context.WIFI_SERVICE);
		if (isOpen)
		{

			switch (wiFiManager.getWifiState())
			{
			case WifiManager.WIFI_STATE_DISABLED:
				wiFiManager.setWifiEnabled(true);
				break;
			default:
				break;
			}

		}
		else
		{
			switch (wiFiManager.getWifiState())
			{
			case WifiManager.WIFI_STATE_ENABLED:
				wiFiManager.setWifiEnabled(false);
				break;
			default:
				break;
			}
		}
		return true;
	}

	/**
	 * 获取Mobile连接状态
	 * 
	 * @return 连接状态
	 */
	public int getDataState()
	{
		// Gives -1 without a telephony manager, otherwise one of the TelephonyManager DATA_* state
		// values.
		return null == m_telephonyManager ? -1 : m_telephonyManager.getDataState();
	}

	/**
	 * 使用网络
	 * 
	 * @param netType
	 */
	public void startNetwork(int netType)
	{
		// Passes "*" as the feature name for the given network type; nothing happens without a
		// context.
		if (null != m_Context)
		{
			((ConnectivityManager) m_Context.getSystemService(Context.CONNECTIVITY_SERVICE)).startUsingNetworkFeature(
					netType, "*");
		}
	}

	/**
	 * 开启移动网络
	 */
	public void connectNetwork()
	{
		if (null != m_Context)
		{
			final TelephonyManager telephonyService = (TelephonyManager) m_Context
					.getSystemService(Context.TELEPHONY_SERVICE);
			try
			{
				// Through reflection, calls the hidden getITelephony method on the runtime
				// TelephonyManager class, then calls enableDataConnectivity on the object it
				// returns; if either method is missing or refused, the exception is printed and
				// nothing else happens.
				Class<?> telephonyClass = Class.forName(telephonyService.getClass().getName());
				Method getITelephonyMethod = telephonyClass.getDeclaredMethod("getITelephony");
				getITelephonyMethod.setAccessible(true);
				Object ITelephonyStub = getITelephonyMethod.invoke(telephonyService);
				Class<?> ITelephonyClass = Class.forName(ITelephonyStub.getClass().getName());
				Method dataConnSwitchmethod = ITelephonyClass.getDeclaredMethod("enableDataConnectivity");
				dataConnSwitchmethod.setAccessible(true);
				dataConnSwitchmethod.invoke(ITelephonyStub);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

		}

	}

	/**
	 * 是否连接到网络
	 * 
	 * @return true：可用；false：无网络
	 */
	public boolean isConnectInternet()
	{
		// isAvailable tells whether a connection is possible on the active network, not whether
		// one is already established.
		if (null == m_ConnectivityManager)
		{
			return false;
		}
		NetworkInfo networkInfo = m_ConnectivityManager.getActiveNetworkInfo();
		return null != networkInfo && networkInfo.isAvailable();
	}

}
