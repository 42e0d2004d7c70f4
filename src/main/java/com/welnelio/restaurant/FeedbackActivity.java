/*
 * Collects a feedback note with optional name and phone, checks the input, and sends it in the
 * background together with device identifiers and the app version, then shows a success or failure
 * dialog. Two special note texts skip sending: one shows the download channel and version code,
 * the other offers buttons that store a debug flag in shared preferences. FeedbackTask reads the
 * text fields from its worker thread, so it sends what the fields hold at that moment. Toasts and
 * dialogs appear only while the inherited mShowDialog flag is set.
 */
package com.welnelio.restaurant;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.welnelio.restaurant.comm.CommTools;
import com.welnelio.restaurant.view.R;
import com.welnelio.shareModule.comm.Log;
import com.welnelio.shareModule.http.HttpHelper;
import com.welnelio.statapi.PhoneUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
	private EditText mEtName;
	private EditText mEtPhone;
	private EditText mEtNote;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.feedback);
        
        mEtName = (EditText) findViewById(R.id.etName);
        mEtPhone = (EditText) findViewById(R.id.etPhone);
        mEtNote = (EditText) findViewById(R.id.etNote);
        
        findViewById(R.id.btnOK).setOnClickListener(this);
    }
    
	@Override
	public void onClick(View v) {
		String msg;
		if (v.getId() == R.id.btnOK) {
			// An empty note is refused with a toast only while mShowDialog is set; otherwise the
			// checks continue.
			if (mEtNote.getText().length() <= 0) {
				if(mShowDialog){
					Toast.makeText(this, "内容不可为空", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			Log.d("***", "***" + mEtNote.getText());
			// The special codes are checked before the phone check, so they work even with no
			// phone number entered.
			if(mEtNote.getText().toString().equals("*#*#mobiletest#*#*")) {
				msg = "下载渠道：";
				msg += CommTools.getMetaData(mContext, "BaiduMobAd_CHANNEL");
				try {
					// If the package lookup fails, the message just lacks the version line.
					int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
					msg += "\n\nVersionCode：" + versionCode;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				if(mShowDialog){
					new AlertDialog.Builder(FeedbackActivity.this)
							.setTitle("提示")
							.setMessage(msg)
							.setPositiveButton(android.R.string.ok, null).show();
				}
				return;
			}else if(mEtNote.getText().toString().equals("*#*#besttonedebug#*#*")) {
				if(mShowDialog){
					new AlertDialog.Builder(FeedbackActivity.this)
						.setTitle("功能选择")
						.setMessage("打开/关闭logcat")
						.setPositiveButton("打开日志", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								SharedPreferences preferences = getSharedPreferences("debug_status_spf", Context.MODE_PRIVATE);
						        SharedPreferences.Editor edit  = preferences.edit();
						        // The flag is stored under "com.welnelio.debug.flag" in
						        // "debug_status_spf"; code that reads it must use the same names.
						        edit.putBoolean("com.welnelio.debug.flag", true);
						        // commit() writes synchronously, and its result is ignored.
						        edit.commit();
							}
						})
						.setNegativeButton("关闭日志", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								SharedPreferences preferences = getSharedPreferences("debug_status_spf", Context.MODE_PRIVATE);
						        SharedPreferences.Editor edit  = preferences.edit();
						        edit.putBoolean("com.welnelio.debug.flag", false);
						        edit.commit();
							}
						}).show();
				}
				return;
			}
			// Any phone entry shorter than 11 characters, including an empty one, is refused. For
			// example, a 10-digit entry moves focus back to the phone field and nothing is sent.
			if (mEtPhone.getText().length() <= 0 || mEtPhone.getText().length() < 11) {
				mEtPhone.requestFocus();
				if(mShowDialog){
					Toast.makeText(this, "请输入有效的手机号码", Toast.LENGTH_LONG).show();
				}
				return;
			}

			// Each tap that passes the checks starts a new task.
			new FeedbackTask().execute();
		}
	}

	/**
	 * Sends the feedback off the UI thread: doInBackground returns the raw reply, or null if the
	 * request threw, and onPostExecute turns that into the result dialog.
	 */
	private class FeedbackTask extends AsyncTask<Void, Void, String>{
		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(mShowDialog){
				// The progress dialog is kept in a field so that onPostExecute can dismiss it.
				dialog = ProgressDialog.show(FeedbackActivity.this, "提示", "留言提交中，请稍后...");
			}
		}
		
		@Override
		protected String doInBackground(Void... params) {
			HashMap<String, String> hparams = new HashMap<String, String>();
			String jsonString = null;
			String url = getResources().getString(
					com.welnelio.shareModule.R.string.user_feedback_url);
			hparams.put("appName", getString(R.string.app_project_name));
			hparams.put("platForm", "android");
			hparams.put("UDID", PhoneUtil.getEsn(FeedbackActivity.this));
			hparams.put("extend", PhoneUtil.getImsi(FeedbackActivity.this));
			hparams.put("messageContent", mEtNote.getText().toString());
			// Name and phone are sent only when non-empty, but the phone check in onClick means a
			// phone is always present here.
			if (mEtName.getText().length() > 0)
				hparams.put("userName", mEtName.getText().toString());
			if (mEtPhone.getText().length() > 0)
				hparams.put("userPhone", mEtPhone.getText().toString());
			try {
				// If the package lookup fails, the "version" parameter is left out and the request
				// still goes ahead.
				hparams.put("version", getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			try {
				// Any request exception is caught, so jsonString stays null and the failure path
				// runs.
				jsonString = HttpHelper.doRequestForString(FeedbackActivity.this, url, 0, hparams);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.d("***", "**jsonString = " + jsonString);
			return jsonString;
		}
		
		protected void onPostExecute(String result) {
			JSONObject objresult;
			boolean isSuccess = false;
			// Success needs a non-empty reply that parses as JSON and has resultcode exactly "00".
			// For example, {"resultcode":"01"}, a reply without the key, or text that is not valid
			// JSON all leave isSuccess false.
			if (result != null && !"".equals(result)) {
				try {
					objresult = new JSONObject(result);
					if (objresult.has("resultcode")) {
						String ret = objresult.optString("resultcode");
						if ("00".equals(ret)) {
							isSuccess = true;
						} else {
							isSuccess = false;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (isSuccess && mShowDialog) {
				// Only the success dialog's button closes the activity; on failure the form stays
				// open with its text so the user can retry.
				CommTools.createDialog(
						mContext,
						"亲，感谢您的反馈，我们会尽快处理！",
						R.drawable.wawa_smile,
						"确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								FeedbackActivity.this.finish();
							}
						}).show();
			} else {
				if(mShowDialog){
					CommTools.createDialog(
							mContext,
							"亲，很遗憾，反馈失败，请稍后再试！",
							R.drawable.wawa_sorry,
							"确定",
							null).show();
				}
			}
			// the progress dialog is only created when dialogs were allowed at start
			if (dialog != null) {
				dialog.dismiss();
			}
		}
	}
}
