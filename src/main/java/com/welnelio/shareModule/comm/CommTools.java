/*
 * Static helpers shared by the screens: dialog builders, network and app-info queries, finishing
 * every activity tracked by CTApplication, JSON conversion of request maps, stream copying, input
 * validation, notifications, dp conversion and removal of a downloaded install package. The four
 * createDialog overloads all end in the seven-argument one, which passes 0 as the picture and null
 * for any button that is left out.
 */
package com.welnelio.shareModule.comm;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.welnelio.shareModule.R;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公共工具类
 */
public class CommTools {

	public static CustomDialog createDialog(Context context, String msg,
			String positiveText, DialogInterface.OnClickListener positiveListener) {
		return createDialog(context, msg, 0, positiveText, positiveListener, null, null);
	}

	public static CustomDialog createDialog(Context context, String msg, int picResId,
			String positiveText, DialogInterface.OnClickListener positiveListener) {
		return createDialog(context, msg, picResId, positiveText, positiveListener, null, null);
	}

	public static CustomDialog createDialog(Context context, String msg,
			String positiveText, DialogInterface.OnClickListener positiveListener,
			String negativeText, DialogInterface.OnClickListener negativeListener) {
		return createDialog(context, msg, 0, positiveText, positiveListener, negativeText, negativeListener);
	}

	/**
	 * 创建提示框，按钮文字为null时不显示该按钮
	 */
	public static CustomDialog createDialog(Context context, String msg, int picResId,
			String positiveText, DialogInterface.OnClickListener positiveListener,
			String negativeText, DialogInterface.OnClickListener negativeListener) {
		CustomDialog dialog = new CustomDialog(context);
		dialog.setMsg(msg);
		dialog.setPicResource(picResId);
		dialog.setPositiveButton(positiveText, positiveListener);
		dialog.setNegativeButton(negativeText, negativeListener);
		return dialog;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no default network. Both that case and a
		// network that is still connecting give false.
		return info != null && info.isConnected();
	}

	/**
	 * 退出程序：关闭所有打开的界面
	 */
	public static void exitApp(Context context) {
		finishAllActivity(context, true);
	}

	/**
	 * 关闭所有打开的界面
	 * 
	 * @param finishSelf
	 *            是否同时关闭调用的界面
	 */
	public static void finishAllActivity(Context context, boolean finishSelf) {
		// The cast needs the manifest's application class to be CTApplication.
		CTApplication app = (CTApplication) context.getApplicationContext();
		// Iterates over a copy, so the tracked list can change while activities finish without
		// breaking the loop.
		for (Activity activity : new ArrayList<Activity>(app.getActivityList())) {
			// This is an identity check. When context is the application itself, it never equals
			// an activity, so every activity finishes whatever finishSelf says.
			if (finishSelf || activity != context) {
				activity.finish();
			}
		}
	}

	public static String getAppName(Context context) {
		return context.getPackageManager()
				.getApplicationLabel(context.getApplicationInfo()).toString();
	}

	/**
	 * 读取AndroidManifest.xml中application的meta-data
	 */
	public static String getMetaData(Context context, String name) {
		String value = null;
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = appInfo.metaData;
			// Any meta-data type is turned into a string, so an integer value 5 comes back as "5".
			// A missing name, or no meta-data at all, yields null.
			if (metaData != null && metaData.get(name) != null) {
				value = metaData.get(name).toString();
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return value;
	}

	public static SharedPreferences getPreference(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * 将键值对转成本地JSONObject
	 * 
	 * @param requestParamMap
	 * @return
	 */
	public static JSONObject getJSONObjectString(
			HashMap<String, String> requestParamMap) {
		JSONObject reqObject = new JSONObject();
		// A pair that JSONObject rejects is logged and skipped, and the remaining pairs are still
		// added.
		for (Map.Entry<String, String> entry : requestParamMap.entrySet()) {
			try {
				reqObject.put(entry.getKey(), entry.getValue());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return reqObject;
	}

	/**
	 * 将编码前的（键值对）转JSONObject格式
	 * 
	 * @param requestParamMap
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static JSONObject getJSONObject(HashMap<String, Object> requestParamMap) {
		JSONObject reqObject = new JSONObject();
		// Values that are not lists go to JSONObject.put unchanged. A JSONObject value, such as
		// the ones LoginAccessor passes, is therefore nested as an object and not as a string.
		for (Map.Entry<String, Object> entry : requestParamMap.entrySet()) {
			try {
				// Any List value is treated as a list of Long and copied into a JSONArray. Other
				// element types fail with ClassCastException, which the JSONException handler does
				// not catch.
				if (entry.getValue() instanceof List) {
					List<Long> longValues = (List<Long>) entry.getValue();
					JSONArray jA = new JSONArray();
					// Each element is unboxed to long, so a null element throws
					// NullPointerException.
					for (long i : longValues) {
						jA.put(i);
					}
					reqObject.put(entry.getKey(), jA);
				} else {
					reqObject.put(entry.getKey(), entry.getValue());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return reqObject;
	}

	public static void CopyStream(InputStream is, OutputStream os) {
		final int buffer_size = 1024;
		try {
			byte[] bytes = new byte[buffer_size];
			for (;;) {
				// Copies in 1 KB chunks until end of stream. Any exception ends the copy and is
				// rethrown unchecked, and neither stream is closed here.
				int count = is.read(bytes, 0, buffer_size);
				if (count == -1)
					break;
				os.write(bytes, 0, count);
			}
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * 手机号码：1开头的11位数字
	 */
	public static boolean isValidPhoneNum(String phoneNum) {
		// matches must match the whole string: a 1 followed by ten digits, eleven digits in all. A
		// twelve-digit string, or one starting with 2, gives false, and null throws.
		return phoneNum.matches("1[0-9]{10}");
	}

	/**
	 * 真实姓名：2-10个中文字符或2-30个英文字符
	 */
	public static boolean isValidUserRealName(String name) {
		// The first branch covers 2 to 10 characters from the CJK ideograph range. The second
		// branch is a letter, then up to 28 letters, whitespace or slashes, then a letter: 2 to 30
		// characters that start and end with a letter.
		return name.matches("[\u4e00-\u9fa5]{2,10}|[a-zA-Z][a-zA-Z\\s/]{0,28}[a-zA-Z]");
	}

	public static void sendNotification(Context context, int id, Intent intent,
			String title, String content) {
		// With FLAG_UPDATE_CURRENT, a matching PendingIntent for the same id is reused with its
		// extras replaced. notify with that same id replaces an earlier notification, so each id
		// shows at most one notification.
		PendingIntent pi = PendingIntent.getActivity(context, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(R.drawable.icon).setContentTitle(title)
				.setContentText(content).setContentIntent(pi)
				.setAutoCancel(true).build();
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(id, notification);
	}

	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before truncating rounds to the nearest pixel: 11 dp at density 1.5 is 16.5,
		// plus 0.5 gives 17.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * 删除升级时下载的安装包（UpgradeActivity的保存路径）
	 */
	public static void clearCacheApk(Context context) {
		String apkName = context.getString(R.string.app_project_name) + ".apk";
		// File.delete returns false when the file is absent, so both locations can be tried
		// without checking first.
		new File(context.getFilesDir(), apkName).delete();
		new File(Environment.getExternalStorageDirectory().getPath() + "/download/", apkName).delete();
	}
}
