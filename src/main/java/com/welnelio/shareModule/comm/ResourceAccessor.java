/*
 * Static lookups of values packaged with the app, each resolved through the caller's Context on
 * every call: message texts, user-center identifiers and URL, project name and upgrade URL come
 * from string resources, and the common-module database comes from a raw resource. The class holds
 * no state.
 */
package com.welnelio.shareModule.comm;

import android.content.Context;

import com.welnelio.shareModule.R;

import java.io.InputStream;

public class ResourceAccessor {

	/**
	 * 获取网络异常时的提示语句
	 * 
	 * @param context
	 * @return
	 */
	public static String getNetworkErrorMsg(Context context) {
		return context.getString(R.string.networkerror);
	}

	/**
	 * 获取当前网络不可用时的提示语句
	 * 
	 * @param context
	 * @return
	 */
	public static String getNetworkUnavailableMsg(Context context) {
		return context.getString(R.string.unavailablenetwork);
	}

	/**
	 * 获取统一管理中心用户认证spid
	 * 
	 * @param context
	 * @return
	 */
	public static String getUserCenterSpId(Context context) {
		return context.getString(R.string.user_center_spid);
	}

	/**
	 * 获取统一管理中心用户认证spsecret
	 * 
	 * @param context
	 * @return
	 */
	public static String getUserCenterSpSecret(Context context) {
		return context.getString(R.string.SPSecret);
	}

	/**
	 * 获取项目名称
	 * 
	 * @param context
	 * @return
	 */
	public static String getAppProjectName(Context context) {
		return context.getString(R.string.app_project_name);
	}

	/**
	 * 读取公共模块数据库
	 * 
	 * @param context
	 * @return
	 */
	public static InputStream getWelnelioCommonModuleDB(Context context) {
		// Returns a freshly opened stream over the raw resource; the caller owns it and must close
		// it once the bytes are read.
		return context.getResources()    
				.openRawResource(R.raw.welnelio_commonmodule);
	}

	/**
	 * 获取统一管理中心用户中心url
	 * 
	 * @param context
	 * @return
	 */
	public static String getUserCenterUrl(Context context) {
		return context.getString(R.string.usercenter_user_url);
	}
	
	public static String getUpgradeUrl(Context context) {
		return context.getString(R.string.upgrade_url);
	}
}
