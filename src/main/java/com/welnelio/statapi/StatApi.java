/*
 * Keeps usage statistics in the private "stat_api" SharedPreferences. init stores device details,
 * setMuid stores the user id, and onEvent and ActivityOnPause add to long counters. add reads,
 * sums and commits each counter.
 */
package com.welnelio.statapi;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * 客户端使用统计：设备信息、事件次数、用户标识、页面停留时长，记录在本机
 */
public class StatApi {
	private static final String SP_NAME = "stat_api";

	private static Context mContext;
	private static long mResumeTime;

	public static void init(Context context) {
		// Only the application context is kept, so no activity is retained. setMuid does nothing
		// until init has run.
		mContext = context.getApplicationContext();
		getPreference(mContext).edit()
				.putString("imsi", PhoneUtil.getImsi(context))
				.putString("esn", PhoneUtil.getEsn(context))
				.putString("mdn", PhoneUtil.getMdn(context))
				.putString("model", PhoneUtil.getModel())
				.putString("rom", PhoneUtil.getRom())
				.putString("os", PhoneUtil.getOsRelease())
				.putString("network", PhoneUtil.getNetworkType(context))
				.putString("operator", PhoneUtil.getNetworkOperator(context))
				.commit();
	}

	/**
	 * 事件次数加一
	 */
	public static void onEvent(Context context, String eventId) {
		add(context, "event_" + eventId, 1);
	}

	public static void setMuid(String muid) {
		if (mContext != null) {
			getPreference(mContext).edit().putString("muid", muid).commit();
		}
	}

	public static void ActivityOnResume(Activity activity) {
		// A single shared start time, so only one resumed activity is timed at a time.
		mResumeTime = System.currentTimeMillis();
	}

	/**
	 * 累计页面停留时长（毫秒）
	 */
	public static void ActivityOnPause(Activity activity) {
		// A pause with no recorded resume adds nothing, and resetting to 0 keeps a second pause
		// from counting again. For example, a pause 1500 ms after resume adds 1500 to "page_" plus
		// the class name.
		if (mResumeTime > 0) {
			add(activity, "page_" + activity.getClass().getName(), System.currentTimeMillis() - mResumeTime);
			mResumeTime = 0;
		}
	}

	private static void add(Context context, String key, long value) {
		SharedPreferences preferences = getPreference(context);
		preferences.edit().putLong(key, preferences.getLong(key, 0) + value).commit();
	}

	private static SharedPreferences getPreference(Context context) {
		return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}
}
