/*
 * Checks a server for a newer app version and, if one exists, offers an upgrade dialog that opens
 * UpgradeActivity with the download path. startUpdate reads the icon flag saved earlier by
 * setAppIconFlag, records the installed versionName and starts GetNewVersionTask. The task posts
 * device and build metadata, parses the JSON reply into a VersionInfo and uses compareVersion to
 * decide whether the server version is newer. mUpdateType controls feedback: manual checks show a
 * progress dialog and a result message, while automatic checks stay silent unless an update is
 * found. Every dialog is also gated by the host activity's isShowDialog.
 */
package com.welnelio.shareModule.comm;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import com.welnelio.shareModule.BaseActivity;
import com.welnelio.shareModule.R;
import com.welnelio.shareModule.UpgradeActivity;
import com.welnelio.shareModule.entities.VersionInfo;
import com.welnelio.shareModule.http.HttpHelper;
import com.welnelio.statapi.PhoneUtil;

import java.math.BigInteger;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * @ClassName: CheckUpdate
 * @Description: 检查更新类
 * 
 */
public class CheckUpdate {
	private Activity mContext;
	private String currentVersionName;
	/**
	 * Only one check runs at a time; a new startUpdate cancels an unfinished task.
	 */
	private GetNewVersionTask mGetNewVersionTask;
	private String mIconFlag;
	private int mUpdateType = Constant.UPDATE_AUTO;
	private final String TAG = "CheckUpdate";

	public CheckUpdate(Context context) {
		mContext = (android.app.Activity) context;
	}
	
	/**
	 * @Description 设置客户端图标标识,用于更新
	 * @param context
	 * @param iconFlag
	 */
	public static void setAppIconFlag(Context context, String iconFlag){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = preferences.edit();
		edit.putString("icon_flag", iconFlag);
		edit.commit();
	}

	/**
	 * @Description 开始检查更新
	 * @param updateType
	 */
	public void startUpdate(int updateType) {
		// setAppIconFlag must have stored the flag first, otherwise this throws before any network
		// call.
		mIconFlag = CommTools.getPreference(mContext).getString("icon_flag", null);
		if (mIconFlag == null) {
			throw new IllegalArgumentException(
					"The app icon flag does not set, pls call CheckUpdate.setAppIconFlag(String iconFlag) in main activity.");
		}
		PackageManager pm = mContext.getPackageManager();
		PackageInfo pi;
		try {
			pi = pm.getPackageInfo(mContext.getPackageName(), 0);
			currentVersionName = pi.versionName;
			if (mGetNewVersionTask != null
					&& mGetNewVersionTask.getStatus() != AsyncTask.Status.FINISHED) {
				mGetNewVersionTask.cancel(true);
			}
			mUpdateType = updateType;
			mGetNewVersionTask = new GetNewVersionTask();
			mGetNewVersionTask.execute();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 异步任务
	 */
	class GetNewVersionTask extends AsyncTask<Void, Void, Boolean> {
		private ProgressDialog dialog;
		/**
		 * Stays null when the reply is empty or null, which onPostExecute reports as a failed
		 * check.
		 */
		private VersionInfo info = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (isShowDialog() && mUpdateType == Constant.UPDATE_MANUAL) {
				dialog = ProgressDialog.show(mContext, "提示", "请稍后...");
				dialog.setCancelable(true);
			}
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			boolean ret = false;
			String url = ResourceAccessor.getUpgradeUrl(mContext);
			try {
				HashMap<String, String> map = new HashMap<String, String>();

				String model = PhoneUtil.getModel();
				if (model != null) {
					// Spaces are removed from the model name before it is sent.
					map.put("phone", model.replace(" ", ""));
				}
				map.put("category", "android");
				map.put("method", "updateSoftVersion");
				map.put("esn", PhoneUtil.getEsn(mContext));
				map.put("imsi", PhoneUtil.getImsi(mContext));
				map.put("iconflag", mIconFlag);
				
				String agent = "0";
				String classid = null;
				try {
					ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA); 
					if (appInfo != null){
						Bundle metaData = appInfo.metaData;
						if (metaData != null){
							// getInt yields 0 for a missing key, so agent then stays "0".
							agent = String.valueOf(metaData.getInt("STAT_AGENT"));
							classid = metaData.getString("STAT_PRODUCT_ID");
						}
						
					}
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				Log.d("***", "***classid=" + classid);
				Log.d("***", "***agent=" + agent);
				map.put("classid", classid);
				// Any non-zero agent is collapsed to "1": a metadata value of 7 becomes "7" and is
				// sent as "1", while a missing value is sent as "0".
				map.put("agent", agent != null && !agent.equals("") && !agent.equals("0") ? "1" : agent);
				
				map.put("currentversion", currentVersionName);
				String content = HttpHelper.doRequestForString(mContext,
						url, 0, map);

				if (content != null && !"".equals(content)) {
					info = new VersionInfo();
					JSONObject json = new JSONObject(content);
					info.isoptional = json.optString("isoptional");
					info.path = json.optString("path");
					info.version = json.optString("version");
					info.desc = json.optString("desc");
					// An update is offered only when the installed version compares lower; an
					// equal or higher version marks the result disable.
					if (info != null
							&& currentVersionName != null
							&& compareVersion(currentVersionName, info.version) < 0) {
						Log.v(TAG, "server version is:" + info.version);
						info.result = "enable";
						ret = true;
					} else {
						info.result = "disable";
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				ret = false;
			}
			return ret;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The progress dialog is dismissed only while the activity is not finishing.
			if (dialog != null && !mContext.isFinishing()) {
				dialog.dismiss();
			}

			if (result) {
				if (isShowDialog()) {
					Dialog retDialog = CommTools.createDialog(mContext,
							"亲，更新内容如下：\n  " + info.desc,
							R.drawable.wawa_smile, "确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									Intent intent = new Intent(
											mContext,
											UpgradeActivity.class);

									intent.putExtra("AppNewVersionAddress",
											info.path);
									intent.putExtra("IsOptional",
											info.isoptional); // 是否可选更新
									mContext.startActivity(intent);
								}

							});

					// For a mandatory update, where isoptional is "0", the back key exits the
					// whole app instead of closing the dialog.
					retDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
						public boolean onKey(DialogInterface dialog,
								int keyCode, KeyEvent event) {
							boolean ret = false;
							if (keyCode == KeyEvent.KEYCODE_BACK
									&& info.isoptional.equals("0")) {
								CommTools.exitApp(mContext);
								ret = true;
							}
							return ret;
						}
					});
					retDialog.show();
				}
			} else {
				// Automatic checks report nothing when no update is found.
				if (mUpdateType == Constant.UPDATE_MANUAL) {
					String msg = null;
					int icon = 0;
					if (info != null && info.result != null
							&& info.result.equals("disable")) {
						msg = "亲，您的版本为最新版本哦！";
						icon = R.drawable.wawa_smile;
					} else {
						msg = "亲，更新失败，请稍后再试。";
						icon = R.drawable.wawa_sorry;
					}
					if (isShowDialog()) {
						CommTools.createDialog(mContext, msg, icon, "确定", null).show();
					}
				}
			}
		}

	}

	/**
	 * Compares dotted versions part by part and pads the shorter one with "0"; parts that are all
	 * digits compare numerically, others as strings. Example: "1.10" against "1.9" gives 10 > 9,
	 * so the result is positive; "1.2" against "1.2.0" gives 0.
	 */
	private static int compareVersion(String a, String b) {
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			String x = i < pa.length ? pa[i] : "0";
			String y = i < pb.length ? pb[i] : "0";
			int c;
			if (x.matches("\\d+") && y.matches("\\d+")) {
				c = new BigInteger(x).compareTo(new BigInteger(y));
			} else {
				c = x.compareTo(y);
			}
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	/**
	 * Defaults to true for hosts that are not a BaseActivity.
	 */
	private boolean isShowDialog() {
		boolean ret = true;
		if (mContext instanceof BaseActivity){
			ret = ((BaseActivity)mContext).isShowDialog();
		}
		return ret;
	}

}
