/*
 * Keeps a list of live activities that callers add and remove, so that CommTools can finish all of
 * them.
 */
package com.welnelio.shareModule.comm;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录所有打开的界面，供退出程序和关闭所有界面使用
 */
public class CTApplication extends Application {
	private List<Activity> mActivityList = new ArrayList<Activity>();

	public void addActivityToList(Activity activity) {
		mActivityList.add(activity);
	}

	public void removeActivityFromList(Activity activity) {
		mActivityList.remove(activity);
	}

	/**
	 * Package-private; it returns the live list, not a copy.
	 */
	List<Activity> getActivityList() {
		return mActivityList;
	}
}
