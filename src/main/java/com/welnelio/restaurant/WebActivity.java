/*
 * Hosts a WebView that shows either a remote URL or an inline HTML string. It exposes the
 * annotated methods to page JavaScript under the name "restaurant", and sends page requests to a
 * server on a background task. The server's answer is passed back to a JavaScript function that
 * the page names. startLoad must run before back-key handling or login results can use the
 * WebView. The inline content is kept so that a successful login can show it again, and subclasses
 * supply getDataId.
 */
package com.welnelio.restaurant;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.welnelio.restaurant.comm.CommTools;
import com.welnelio.restaurant.comm.Constant;
import com.welnelio.restaurant.comm.LoginUtil;
import com.welnelio.restaurant.comm.RestaurantWebChromeClient;
import com.welnelio.restaurant.comm.RestaurantWebViewClient;
import com.welnelio.restaurant.entity.UserInfo;
import com.welnelio.restaurant.view.R;

import java.util.HashMap;

public abstract class WebActivity extends BaseActivity {
	/**
	 * Request code sent by startLogin and matched in onActivityResult.
	 */
	private static final int WEB_LOGIN_ID = 0; // 返回标记

	/**
	 * Keeps the latest request task, so a new page request can cancel one that has not finished.
	 */
	private SendDataTask mSendDataTask;

	protected WebView mWv;
	protected ProgressBar mPb;

	/**
	 * Set only by the inline-content startLoad. When non-null, onActivityResult re-renders this
	 * string instead of calling reload.
	 */
	private String mData;
	private String mMimeType;
	private String mEncoding;

	/**
	 * Set by the page through startLogin. A successful login reloads the content only when this is
	 * true.
	 */
	private boolean mIsRefresh = false;

	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	// 下载html内容
	protected void startLoad(String url) {
		initWebView();
		mWv.loadUrl(url);
		mWv.requestFocus();
	}

	// 本地文件内容
	protected void startLoad(String data, String mimeType, String encoding) {
		mData = data;
		mMimeType = mimeType;
		mEncoding = encoding;
		initWebView();
		mWv.loadDataWithBaseURL(null, data, mimeType, encoding, null);
		mWv.requestFocus();
	}

	/**
	 * Finds pb and wv in the current layout, so setContentView must run first. JavaScript must be
	 * on for the injected methods and the javascript: callbacks, and with no cache every load
	 * fetches fresh content.
	 */
	private void initWebView() {
		mPb = (ProgressBar) findViewById(R.id.pb);
		mWv = (WebView) findViewById(R.id.wv);
		mWv.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		mWv.getSettings().setJavaScriptEnabled(true);
		mWv.addJavascriptInterface(mContext, "restaurant");	
		mWv.setWebViewClient(new RestaurantWebViewClient(this));
		mWv.setWebChromeClient(new RestaurantWebChromeClient(this, mPb));
		mWv.getSettings().setUseWideViewPort(true);//调整到适应webview的大小
        mWv.getSettings().setLoadWithOverviewMode(true);//缩放至屏幕的大小
        mWv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key walks WebView history first. The activity handles it only when there is no
		// page to return to or the WebView was never created.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWv != null && mWv.canGoBack()) {
			mWv.goBack(); // goBack()表示返回WebView的上一页面
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case WEB_LOGIN_ID:
			// A cancelled or failed login leaves the page untouched.
			if (resultCode == Activity.RESULT_OK && mIsRefresh) {
				if (mData != null) {
					mWv.loadDataWithBaseURL(null, mData, mMimeType, mEncoding,
							null);
				} else {
					mWv.reload();
				}
				mWv.requestFocus();
			}
			break;

		default:
			break;
		}
	}

	@JavascriptInterface
	public String getUserId_2() {
		// Returns an empty string, never null, when logged out or when no user is stored.
		String userId = "";
		if (LoginUtil.isLogin(mContext)
				&& LoginUtil.getUserInfo(mContext) != null) {
			userId = LoginUtil.getUserInfo(mContext).muid;
		}

		return userId;
	}

	@JavascriptInterface
	public String getUserInfo() {
		// Builds a JSON text from six user fields, or returns an empty string when logged out.
		String userInfo = "";
		if (LoginUtil.isLogin(mContext)
				&& LoginUtil.getUserInfo(mContext) != null) {
			UserInfo user = LoginUtil.getUserInfo(mContext);
			HashMap<String, String> hashParams = new HashMap<String, String>();
			hashParams.put("phone", user.phone);
			hashParams.put("birthday", user.birthday);
			hashParams.put("userId", user.muid);
			hashParams.put("custId", user.custId);
			hashParams.put("sex", user.sex);
			hashParams.put("realName", user.realname);

			userInfo = CommTools.getJSONObjectString(hashParams).toString();
		}
		return userInfo;
	}

	@JavascriptInterface
	public void startLogin(boolean isRefresh) {
		mIsRefresh = isRefresh;
		Intent intent = new Intent(this, LoginActivity.class);
		startActivityForResult(intent, WEB_LOGIN_ID);
	}

	@JavascriptInterface
	public void executeServerMethod(String params, String callback) {
		if (params == null) {
			return;
		}
		String url = "";
		HashMap<String, String> hashParams = new HashMap<String, String>();

		// For example, "className=order&id=5&x" gives url "order" and map {id=5}, and "x" is
		// dropped because it has no '='. Each pair is split on every '=' with only the first two
		// parts kept, so "k=a=b" stores "a". A repeated key keeps its last value.
		String[] paramArray = params.split("&");
		for (String p : paramArray) {
			String[] affParams = p.split("=");
			if (affParams.length >= 2) {
				if (affParams[0].equals("className")) {
					url = affParams[1];
				} else {
					hashParams.put(affParams[0], affParams[1]);
				}
			}
		}

		// Only one request runs at a time. A cancelled task never reaches onPostExecute, so its
		// callback is never called.
		if (mSendDataTask != null
				&& mSendDataTask.getStatus() != SendDataTask.Status.FINISHED) {
			mSendDataTask.cancel(true);
		}
		mSendDataTask = new SendDataTask();
		mSendDataTask.execute(url, hashParams, callback);
	}

	public abstract String getDataId();

	private class SendDataTask extends AsyncTask<Object, Void, String> {

		private Dialog dialog;
		private String callback;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Cancelling the dialog dismisses it and cancels the running task.
			if (mShowDialog) {
				dialog = ProgressDialog.show(mContext, "提示", "数据发送中...", true,
						true, new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(final DialogInterface dialog) {
								dialog.dismiss();
								if (mSendDataTask != null
										&& mSendDataTask.getStatus() != SendDataTask.Status.FINISHED) {
									mSendDataTask.cancel(true);
								}
							}
						});
				dialog.setCancelable(true);
			}

		}

		@Override
		protected String doInBackground(Object... params) {

			String result = null;
			Message msg = new Message();
			// With no network, both result and callback stay null, so onPostExecute makes no
			// JavaScript call.
			if (!CommTools.isNetworkAvailable(mContext)) {
				msg.what = Constant.NETWORKUNAVAILABLE;
				mHandler.sendMessage(msg);
			} else {
				String url = (String) params[0];
				HashMap<String, String> hashParams = (HashMap<String, String>) params[1];
				callback = (String) params[2];
				result = "";
				try {
					// If the request throws, result stays "" and callback is already set, so the
					// page still receives an empty string.
					result = mSendRequestJson
							.executeForString(url, hashParams);
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = Constant.UNKNOWERROR;
					mHandler.sendMessage(msg);
				}
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (callback != null) {
				// escape so the response stays inside the JS string literal
				String escaped = result == null ? null : result
						.replace("\\", "\\\\").replace("'", "\\'")
						.replace("\n", "\\n").replace("\r", "\\r");
				// For example, callback "done" with result a'b loads javascript:done('a\'b').
				// Backslashes are escaped first so the escapes added later are not doubled.
				mWv.loadUrl("javascript:" + callback + "('" + escaped + "')");
			}

			// dialog stays null when mShowDialog was false, hence the null check.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}
}
