/*
 * Changes the logged-in user's password after checking three input fields locally. SetPasswordTask
 * first logs in with the stored phone and the entered old password. Only if that login succeeds is
 * its ticket copied into the request and the change sent. Login failures reach onPostExecute
 * through the task's errMsg field, because doInBackground then returns null. On success, the saved
 * password in the LoginParams preferences is blanked and a dialog closes the activity.
 */
package com.welnelio.shareModule;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.welnelio.shareModule.comm.CommTools;
import com.welnelio.shareModule.comm.Constant;
import com.welnelio.shareModule.entities.LoginResult;
import com.welnelio.restaurant.usercenter.PasswordRequest;
import com.welnelio.restaurant.usercenter.PasswordResult;
import com.welnelio.shareModule.http.LoginAccessor;
import com.welnelio.restaurant.comm.LoginUtil;

public class PasswordEditActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText mEtPassword;
	private EditText mEtPasswordNew;
	private EditText mEtPasswordConfirm;

	private ProgressDialog mPd;

	private SetPasswordTask mSetPasswordTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comm_module_password_edit);
		mEtPassword = (EditText) findViewById(R.id.EtPassword);
		mEtPasswordNew = (EditText) findViewById(R.id.EtPasswordNew);
		mEtPasswordConfirm = (EditText) findViewById(R.id.EtPasswordConfirm);
		Button btnCommit = (Button) findViewById(R.id.BtnCommit);
		btnCommit.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.BtnCommit) {
			String mPassword = mEtPassword.getText().toString();
			// Each field must be non-empty and at least 6 characters long, so "abc12" is rejected.
			// The new and confirm values must also match exactly, so "abcdef" against "abcdeg"
			// fails on the confirm field.
			if (mPassword.equals("")) {
				mEtPassword.requestFocus();
				Toast.makeText(this, "请输入旧密码", Toast.LENGTH_LONG).show();
				return;
			} else if (mPassword.length() < 6) {
				mEtPassword.requestFocus();
				Toast.makeText(this, "密码不少于6位", Toast.LENGTH_LONG).show();
				return;
			}

			String mPasswordNew = mEtPasswordNew.getText().toString();
			if (mPasswordNew.equals("")) {
				mEtPasswordNew.requestFocus();
				Toast.makeText(this, "请输入新密码", Toast.LENGTH_LONG).show();
				return;
			} else if (mPasswordNew.length() < 6) {
				mEtPasswordNew.requestFocus();
				Toast.makeText(this, "密码不少于6位", Toast.LENGTH_LONG).show();
				return;
			}

			String mPasswordConfirm = mEtPasswordConfirm.getText().toString();
			if (mPasswordConfirm.equals("")) {
				mEtPasswordConfirm.requestFocus();
				Toast.makeText(this, "请输入确认密码", Toast.LENGTH_LONG).show();
				return;
			} else if (mPasswordConfirm.length() < 6) {
				mEtPasswordConfirm.requestFocus();
				Toast.makeText(this, "密码不少于6位", Toast.LENGTH_LONG).show();
				return;
			} else if (!mPasswordNew.equals(mPasswordConfirm)) {
				mEtPasswordConfirm.requestFocus();
				Toast.makeText(this, "确认密码输入不一致", Toast.LENGTH_LONG).show();
				return;
			}

			// With no network, the base handler gets NETWORKUNAVAILABLE and no task is started.
			if (!CommTools.isNetworkAvailable(this)) {
				Message msg = new Message();
				msg.what = Constant.NETWORKUNAVAILABLE;

				mHandler.sendMessage(msg);
				return;
			}

			PasswordRequest param = new PasswordRequest();
			param.setPwdType = "2";
			param.oldPassword = mPassword;
			param.newPassword = mPasswordNew;
			// Cancelling the earlier task prevents its onPostExecute from running, so only the
			// latest submission reports back.
			if (mSetPasswordTask != null) {
				mSetPasswordTask.cancel(true);
			}
			mSetPasswordTask = new SetPasswordTask();
			mSetPasswordTask.execute(param);
		}
	}

	// 后台执行密码修改
	private class SetPasswordTask extends
			AsyncTask<PasswordRequest, Void, PasswordResult> {
		/**
		 * Written on the background thread and read in onPostExecute. It stays empty when login
		 * returns null, which leads to the generic failure toast.
		 */
		private String errMsg = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				mPd = ProgressDialog
						.show(PasswordEditActivity.this, "请稍后", "密码修改中...");
				mPd.setCancelable(true);
			} catch (Exception e) {

			}
		}

		@Override
		protected PasswordResult doInBackground(PasswordRequest... params) {
			// The ticket is written into this same object before it is passed to setPassword as
			// params[0].
			PasswordRequest param = params[0];
			// 先用旧密码登录以验证并取得 ticket
			LoginResult loginRst = LoginAccessor.login(PasswordEditActivity.this,
					LoginUtil.getUserInfo(PasswordEditActivity.this).phone,
					param.oldPassword);

			// A null login result leaves errMsg empty and falls through to return null.
			if (loginRst != null) {
				if (loginRst.result.equals("0")) {
					param.ticket = loginRst.ticket;
					return LoginAccessor.setPassword(PasswordEditActivity.this,
							params[0]);
				} else {
					// Code 100007 gets a fixed wrong-old-password message; any other non-zero code
					// reuses the login description, which may be null.
					if (loginRst.result.equals("100007")) {
						errMsg = "原密码错误，请重新输入";
					} else {
						errMsg = loginRst.description;
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(PasswordResult rst) {
			super.onPostExecute(rst);

			if (mPd != null) {
				mPd.dismiss();
			}
			// A null result means the login step failed or setPassword returned nothing, so errMsg
			// decides which message is shown.
			if (rst == null) {
				if (errMsg != null && !errMsg.equals("")) {
					Toast.makeText(PasswordEditActivity.this, errMsg,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(PasswordEditActivity.this, "密码修改失败，请稍后再试",
							Toast.LENGTH_SHORT).show();
				}
			} else if (rst.result.equals("0")) {
				SharedPreferences preferences = PasswordEditActivity.this
						.getSharedPreferences("LoginParams", MODE_PRIVATE);
				// The stored password is replaced with an empty string rather than removed, and
				// commit writes it synchronously.
				preferences.edit().putString("password", "").commit();
				// If showing the dialog throws, the error is swallowed and the activity stays
				// open, since finish is called only from the button.
				try {
					new AlertDialog.Builder(PasswordEditActivity.this)
							.setTitle("提示")
							.setMessage("密码修改成功!")
							.setCancelable(true)
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int id) {
											finish();
										}
									}).show();
				} catch (Exception e) {

				}
			} else {
				// A non-zero result shows the server description, or the generic message when that
				// description is null or empty.
				if (rst.description != null && !rst.description.equals("")) {
					Toast.makeText(PasswordEditActivity.this, rst.description,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(PasswordEditActivity.this, "密码修改失败，请稍后再试",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels only an unfinished task, so a result arriving after destruction is not delivered
		// to onPostExecute.
		if (mSetPasswordTask != null
				&& mSetPasswordTask.getStatus() != AsyncTask.Status.FINISHED) {
			mSetPasswordTask.cancel(true);
		}
	}
}
