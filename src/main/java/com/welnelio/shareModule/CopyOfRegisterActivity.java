/*
 * Registers a user by phone number and SMS code, then logs them in and moves on to a target
 * screen. The SMS button runs GetSmsCodeTask. The commit button checks the input and runs
 * RegisterTask. On success, that task chains GetUserInfoTask with the returned muid, which saves
 * the user, marks them logged in and shows the success dialog. Closing that dialog calls
 * startResultActivity, which opens the component named in the launch intent or returns RESULT_OK.
 * The tasks share the single mPd progress dialog: it opens before registration and stays up until
 * the user-info lookup or a failure dismisses it.
 */
package com.welnelio.shareModule;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.welnelio.shareModule.comm.CommTools;
import com.welnelio.shareModule.comm.Constant;
import com.welnelio.restaurant.entity.RegisterRequest;
import com.welnelio.restaurant.entity.RegisterResult;
import com.welnelio.restaurant.entity.UserInfo;
import com.welnelio.shareModule.http.LoginAccessor;
import com.welnelio.restaurant.comm.LoginUtil;
import com.welnelio.statapi.StatApi;

public class CopyOfRegisterActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText mEtPhone;
	private EditText mEtSmsCode;

	private RegisterTask mRegisterTask;
	private GetUserInfoTask mGetUserInfoTask;
	private ProgressDialog mPd;
	private GetSmsCodeTask mGetSmsCodeTask;// 发送短信验证码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comm_module_register);
		Intent intent = getIntent();
		// A target component is built only when both the package and class extras are present;
		// otherwise mTargetComponentName stays null and startResultActivity falls back to
		// returning a result.
		String pkn = intent.getStringExtra("com.welnelio.shareModule.comm.targerPackageName");
		String cn = intent.getStringExtra("com.welnelio.shareModule.comm.targetClassName");
		if(pkn!=null&&cn!=null){
			mTargetComponentName = new ComponentName(pkn, cn);
		}
		mTargetData = intent.getBundleExtra("com.welnelio.shareModule.comm.targetData");

		mEtPhone = (EditText) findViewById(R.id.EtPhone);
		mEtSmsCode = (EditText) findViewById(R.id.EtSmsCode);
		Button btnLogin = (Button) findViewById(R.id.BtnCommit);
		btnLogin.setOnClickListener(this);
		Button BtnSmsCode = (Button) findViewById(R.id.BtnSmsCode);
		BtnSmsCode.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.BtnCommit) {// 注册
			String mMobilePhone = mEtPhone.getText().toString();
			if (!CommTools.isValidPhoneNum(mMobilePhone)) {
				mEtPhone.requestFocus();
				Toast.makeText(this, "请填写正确的手机号码", Toast.LENGTH_LONG).show();
				return;
			}
			String mSmsCode = mEtSmsCode.getText().toString();
			if (mSmsCode.equals("")) {
				mEtSmsCode.requestFocus();
				Toast.makeText(this, "请填写短信验证码", Toast.LENGTH_LONG).show();
				return;
			}

			// With no network, the request is not sent; a NETWORKUNAVAILABLE message goes to the
			// inherited mHandler instead.
			if (!CommTools.isNetworkAvailable(this)) {
				Message msg = new Message();
				msg.what = Constant.NETWORKUNAVAILABLE;

				mHandler.sendMessage(msg);
				return;
			}
			RegisterRequest param = new RegisterRequest();
			param.phone = mMobilePhone;// 手机号
			param.checkMobileId = mSmsCode;
			// 初始密码为手机号后6位
			param.password = mMobilePhone.substring(mMobilePhone.length() - 6,
					mMobilePhone.length());// 密码
			// Cancelling the earlier task before starting a new one keeps at most one registration
			// request tied to mRegisterTask.
			if (mRegisterTask != null) {
				mRegisterTask.cancel(true);
			}
			mRegisterTask = new RegisterTask();
			mRegisterTask.execute(param);

			// 用户注册
			StatApi.onEvent(CopyOfRegisterActivity.this, "UserRegister");
		} else if (view.getId() == R.id.BtnSmsCode) {
			// 获取短信验证码
			String mMobilePhone = mEtPhone.getText().toString();
			// This check requires exactly eleven digits, which is separate from the
			// isValidPhoneNum check used on commit.
			if (!mMobilePhone.matches("[0-9]{11}")) {
				mEtPhone.requestFocus();
				Toast.makeText(this, "请填写正确的手机号", Toast.LENGTH_LONG).show();
				return;
			}
			if (!CommTools.isNetworkAvailable(this)) {
				Message msg = new Message();
				msg.what = Constant.NETWORKUNAVAILABLE;

				mHandler.sendMessage(msg);
				return;
			}
			if (mGetSmsCodeTask != null) {
				mGetSmsCodeTask.cancel(true);
			}
			mGetSmsCodeTask = new GetSmsCodeTask();
			mGetSmsCodeTask.execute(mEtPhone.getText().toString());
		}
	}

	// 后台执行注册
	private class RegisterTask extends
			AsyncTask<RegisterRequest, Void, RegisterResult> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Any exception from showing the dialog is swallowed, so mPd may still hold an earlier
			// dialog.
			try {
				mPd = ProgressDialog.show(CopyOfRegisterActivity.this, "请稍后", "注册中...");
				mPd.setCancelable(true);
			} catch (Exception e) {

			}
		}

		@Override
		protected RegisterResult doInBackground(RegisterRequest... params) {
			return LoginAccessor.register(CopyOfRegisterActivity.this, params[0]);
		}

		@Override
		protected void onPostExecute(RegisterResult rst) {
			super.onPostExecute(rst);
			// Only a result code of "0" counts as success; a null result or any other code
			// dismisses the progress dialog and reports failure.
			if (rst == null || !rst.result.equals("0")) {
				if (mPd != null)
					mPd.dismiss();
				// The server's description is shown in an alert when present; a null result or a
				// missing description falls back to a generic toast.
				if (rst != null && rst.description != null) {
					new AlertDialog.Builder(CopyOfRegisterActivity.this)
							.setCancelable(true).setTitle("提示")
							.setMessage(rst.description)
							.setPositiveButton("确定", null).show();
				}

				else {
					Toast.makeText(CopyOfRegisterActivity.this, "注册失败，请稍后再试",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				// On success mPd is left showing, so the progress dialog covers the user-info
				// lookup and GetUserInfoTask dismisses it.
				if (mGetUserInfoTask != null) {
					mGetUserInfoTask.cancel(true);
				}
				mGetUserInfoTask = new GetUserInfoTask();
				mGetUserInfoTask.execute(rst.muid);

				// 用户登录
				StatApi.onEvent(CopyOfRegisterActivity.this, "UserLogin");
			}
		}
	}

	// 后台获取用户基本信息
	private class GetUserInfoTask extends AsyncTask<String, Void, UserInfo> {
		@Override
		protected UserInfo doInBackground(String... params) {

			return LoginAccessor.getUserInfo(CopyOfRegisterActivity.this, params[0]);
		}

		@Override
		protected void onPostExecute(UserInfo rst) {
			super.onPostExecute(rst);
			if (mPd != null) {
				mPd.dismiss();
			}
			// A non-null result is needed before result is read; only code "0" saves the user and
			// marks the login.
			if (rst != null && rst.result.equals("0")) {
				// Stores whatever the phone field holds when this lookup finishes, not a value
				// from the server.
				rst.phone = mEtPhone.getText().toString();
				LoginUtil.setUserInfo(CopyOfRegisterActivity.this, rst);
				StatApi.setMuid(rst.muid);
				LoginUtil.setLogin(CopyOfRegisterActivity.this, true);
				showSuccessDialog();
			} else {
				// A blank description is treated like a missing one and gives the generic failure
				// toast.
				if (rst != null && rst.description != null
						&& !"".equals(rst.description)) {
					Toast.makeText(CopyOfRegisterActivity.this, rst.description,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(CopyOfRegisterActivity.this, "注册失败，请稍后再试",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	// 后台获取短信验证码
	private class GetSmsCodeTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				mPd = ProgressDialog.show(CopyOfRegisterActivity.this, "请稍后",
						"短信验证码获取中...");
				mPd.setCancelable(true);
			} catch (Exception e) {

			}
		}

		@Override
		protected String doInBackground(String... phones) {
			return LoginAccessor.getSmsCode(CopyOfRegisterActivity.this, phones[0]);
		}

		@Override
		protected void onPostExecute(String rst) {
			super.onPostExecute(rst);

			if (mPd != null) {
				mPd.dismiss();
			}
			// A non-empty server reply is shown in an alert; null or empty gives a retry toast.
			if (rst != null && !rst.equals("")) {
				new AlertDialog.Builder(CopyOfRegisterActivity.this)
						.setCancelable(true).setTitle("提示").setMessage(rst)
						.setPositiveButton("确定", null).show();
			} else {
				Toast.makeText(CopyOfRegisterActivity.this, "请稍后再试",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling unfinished tasks means AsyncTask runs onCancelled instead of onPostExecute,
		// so no dialog or toast is raised for a destroyed screen.
		if (mRegisterTask != null
				&& mRegisterTask.getStatus() != AsyncTask.Status.FINISHED) {
			mRegisterTask.cancel(true);
		}
		if (mGetUserInfoTask != null
				&& mGetUserInfoTask.getStatus() != AsyncTask.Status.FINISHED) {
			mGetUserInfoTask.cancel(true);
		}
		if (mGetSmsCodeTask != null
				&& mGetSmsCodeTask.getStatus() != AsyncTask.Status.FINISHED) {
			mGetSmsCodeTask.cancel(true);
		}
	}

	private static AlertDialog ad;
	private ComponentName mTargetComponentName;// 目标类路径
	private Bundle mTargetData;// 目标类参数

	/**
	 * The OK button, a cancel and a dismiss each lead to startResultActivity, so the flow goes on
	 * however the dialog is closed.
	 */
	public void showSuccessDialog() {
		ad = new AlertDialog.Builder(CopyOfRegisterActivity.this)
				.setTitle("注册成功")
				.setMessage("小贴士：用户登录初始化密码为注册时所用手机号码的后6位数字")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startResultActivity();
					}
				}).create();
		ad.setCancelable(true);
		ad.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				startResultActivity();
			}
		});
		// Dismiss fires after OK and after cancel too; the isFinishing guard keeps the target from
		// being started twice.
		ad.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// OK and cancel have already started the target and finished.
				if (!isFinishing()) {
					startResultActivity();
				}
			}
		});
		ad.show();
	}

	/**
	 * With a target, it starts that component and passes on the original target data as extras;
	 * without one, it returns RESULT_OK to the caller. It finishes the activity in both cases.
	 */
	public void startResultActivity() {
		if (mTargetComponentName != null) {
			Intent intent = new Intent();
			intent.setComponent(mTargetComponentName);
			if (mTargetData != null) {
				intent.putExtras(mTargetData);
			}
			startActivity(intent);

		} else {
			setResult(Activity.RESULT_OK);
		}
		finish();
	}
}
