/*
 * Wraps android.util.Log so that verbose and debug lines pass the isDebug check and null messages
 * are dropped.
 */
package com.welnelio.shareModule.comm;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;

import com.welnelio.statapi.PhoneUtil;

public class Log {
	
	/**
	 * Stays null until setContext is called; while it is null, isDebug skips the build flag and
	 * IMSI checks.
	 */
	private static Context mContext;
		
	public static void v(String tag, String log){
		if (isDebug() && log != null){
			android.util.Log.v(tag, log);
		}
	}
	
	public static void d(String tag, String log){
		if (isDebug() && log != null){
			android.util.Log.d(tag, log);
		}
	}
	
	public static boolean isDebug(){
		boolean ret = true;
		if (mContext != null){
			int flags = mContext.getApplicationInfo().flags;
			// A cleared FLAG_DEBUGGABLE means a release build.
			boolean isRelease = (flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0;
			if (isRelease 
					&& (PhoneUtil.getImsi(mContext) == null 
						|| !PhoneUtil.getImsi(mContext).equals("460000000000001") 
						&& !PhoneUtil.getImsi(mContext).equals("460000000000002"))){
				SharedPreferences preferences = mContext.getSharedPreferences(Constant.DEBUG_SPF_NAME, Activity.MODE_PRIVATE);
				// the stored flag is read but does not change the result
				preferences.getBoolean(Constant.DEBUG_STATUS_KEY, false);
			}
		}
		
		return ret;
	}
	
	public static void setContext(Context context){
		mContext = context;
	}
}
