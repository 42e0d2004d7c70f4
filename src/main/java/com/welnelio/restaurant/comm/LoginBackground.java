/*
 * Logs in again silently with the phone number and password saved in the "LoginParams"
 * preferences, but only when the "check" flag is set. The request runs in an AsyncTask, and
 * LoginCallback gets the outcome on the main thread. A successful login also stores the returned
 * user through LoginUtil.setLogin.
 */
package com.welnelio.restaurant.comm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.welnelio.restaurant.comm.LoginUtil.LoginCallback;
import com.welnelio.restaurant.entity.DataSet;
import com.welnelio.restaurant.entity.UserInfo;
import com.welnelio.restaurant.http.SendRequest;
import com.welnelio.restaurant.usercenter.LoginAccessor;
import com.welnelio.restaurant.view.R;

/**
 * 后台自动登录：用登录页“记住密码”时保存的手机号和密码重新登录
 */
public class LoginBackground {
	private Context mContext;
	private SendRequest mSendRequest;

	public LoginBackground(Context context, SendRequest sendRequest) {
		mContext = context;
		mSendRequest = sendRequest;
	}

	public void startAutoLogin(final LoginCallback callback) {
		SharedPreferences spfLoginParams = mContext.getSharedPreferences("LoginParams", Context.MODE_PRIVATE);
		final String name = spfLoginParams.getString("name", "");
		final String password = spfLoginParams.getString("password", "");
		// If the flag, the name or the password is missing, failure is reported at once and no
		// request is sent.
		if (!spfLoginParams.getBoolean("check", false) || name.equals("") || password.equals("")) {
			callback.onLogin(false);
			return;
		}
		new AsyncTask<Void, Void, DataSet<UserInfo>>() {
			@Override
			protected DataSet<UserInfo> doInBackground(Void... params) {
				try {
					return LoginAccessor.login(mContext, name, password, "0", mSendRequest,
							mContext.getString(R.string.user_url));
				} catch (Exception e) {
					// Any exception becomes a null result, which onPostExecute treats as a failed
					// login.
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(DataSet<UserInfo> result) {
				// Success needs result code "00" and at least one user in the list; the first user
				// is the one saved.
				boolean success = result != null && "00".equals(result.getResultCode())
						&& result.getList() != null && result.getList().size() > 0;
				if (success) {
					LoginUtil.setLogin(mContext, true, result.getList().get(0), true);
				}
				callback.onLogin(success);
			}
		}.execute();
	}
}
