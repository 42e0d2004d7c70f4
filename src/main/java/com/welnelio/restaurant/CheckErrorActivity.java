/*
 * Lets a user report wrong data about one restaurant. Checkboxes choose the kinds of error, and
 * the user types a note and an optional phone number. The OK button checks these, then a
 * background task posts them to the restaurant service. The restaurant id comes from the launching
 * intent's "restaurantId" extra. onClick fills mErrorType, mNote and mPhone, and SendDataTask
 * reads them on its worker thread, so the task must start only after those fields are set.
 */
package com.welnelio.restaurant;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.welnelio.restaurant.comm.CommTools;
import com.welnelio.restaurant.comm.Constant;
import com.welnelio.restaurant.comm.LoginUtil;
import com.welnelio.restaurant.entity.ResultInfo;
import com.welnelio.restaurant.parser.ResultParser;
import com.welnelio.restaurant.view.R;

import java.util.HashMap;

/**
 * 数据错误信息提交
 * 
 */
public class CheckErrorActivity extends BaseActivity implements
		View.OnClickListener {

	private Button mBtnOK;
	private CheckBox mChkName, mChkAddress, mChkPhone, mChkOther;
	private EditText mEtNote;
	/**
	 * Kept in a field so the progress dialog's cancel listener can reach the running task and
	 * cancel it.
	 */
	private SendDataTask mSendDataTask;

	/**
	 * Set by onClick just before the task starts. mErrorType holds comma-terminated codes such as
	 * "1,3,".
	 */
	private String mRestaurantId, mNote, mErrorType = "", mPhone;// 餐厅ID
	private EditText mEtPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_error);

		mRestaurantId = getIntent().getStringExtra("restaurantId");

		mChkName = (CheckBox) findViewById(R.id.chkName);
		mChkAddress = (CheckBox) findViewById(R.id.chkAddress);
		mChkPhone = (CheckBox) findViewById(R.id.chkPhone);
		mChkOther = (CheckBox) findViewById(R.id.chkOther);
		mEtNote = (EditText) findViewById(R.id.etNote);
		mEtPhone = (EditText) findViewById(R.id.etPhone);
		mBtnOK = (Button) findViewById(R.id.btnOK);

		// When a logged-in user's info is available, the phone field starts filled with that
		// user's phone, so it need not be typed.
		if (LoginUtil.isLogin(mContext)) {// 已经登录
			if (LoginUtil.getUserInfo(mContext) != null) {// 获取登录手机号码
				mEtPhone.setText(LoginUtil.getUserInfo(mContext).phone);
			}
		}

		mBtnOK.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnOK:
			// Reset on every click so codes from an earlier attempt do not pile up. Each checked
			// box appends its code and a comma, so ticking name and phone gives "1,3,".
			mErrorType = "";//错误类型
			if (mChkName.isChecked()) {
				mErrorType += "1,";
			}
			if (mChkAddress.isChecked()) {
				mErrorType += "2,";
			}
			if (mChkPhone.isChecked()) {
				mErrorType += "3,";
			}
			if (mChkOther.isChecked()) {
				mErrorType += "4,";
			}
			mNote = mEtNote.getText().toString();//错误说明
			mPhone = mEtPhone.getText().toString();
			
			// Checks run in order, and only the first failing one is reported, as a toast when
			// mShowDialog is set; on any failure nothing is sent. A note is required only when
			// "other" is the sole type, i.e. mErrorType is exactly "4,", and a note of only spaces
			// counts as empty because of trim. The phone is optional but must pass
			// CommTools.isValidPhoneNum when given.
			if (mErrorType.equals("")) {
				if (mShowDialog) {
					Toast.makeText(CheckErrorActivity.this, "请选择错误类型！",
							Toast.LENGTH_LONG).show();
				}
			}else
			if (mErrorType.equals("4,") && mNote.trim().equals("")) {
				if (mShowDialog) {
					Toast.makeText(CheckErrorActivity.this, "请输入错误信息或修改意见！",
							Toast.LENGTH_LONG).show();
				}
			} else if (mNote.length() > 500) {
				if (mShowDialog) {
					Toast.makeText(CheckErrorActivity.this,
							"错误信息或修改意见不能多于500字！", Toast.LENGTH_LONG).show();
				}
			} else if (!"".equals(mPhone) && !CommTools.isValidPhoneNum(mPhone)) {
				if (mShowDialog) {
					Toast.makeText(CheckErrorActivity.this, "手机号码输入有误！",
							Toast.LENGTH_LONG).show();
				}
			} else {
				// A new task object is made for each submit, because an AsyncTask instance can be
				// executed only once.
				mSendDataTask = new SendDataTask();
				mSendDataTask.execute();
			}

			break;

		default:
			break;
		}
	}

	/**
	 * Sends the report off the UI thread and shows the outcome in a dialog.
	 */
	private class SendDataTask extends AsyncTask<Void, Void, ResultInfo> {

		private Dialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (mShowDialog) {
				// Indeterminate and cancellable. Cancelling dismisses it and cancels the task if
				// it has not finished; a cancelled AsyncTask calls onCancelled instead of
				// onPostExecute, so no result dialog appears.
				dialog = ProgressDialog.show(mContext, "提示", "提交中...", true,
						true, new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								dialog.dismiss();
								if (mSendDataTask != null
										&& mSendDataTask.getStatus() != Status.FINISHED) {
									mSendDataTask.cancel(true);
								}
							}
						});
				dialog.setCancelable(true);
			}

		}

		@Override
		protected ResultInfo doInBackground(Void... params) {
			Message msg = new Message();
			ResultInfo resultInfo = null;

			// 判断网络
			if (!CommTools.isNetworkAvailable(mContext)) {
				// Without a network the task reports NETWORKUNAVAILABLE through mHandler and
				// returns null, which onPostExecute also shows as a failure.
				msg.what = Constant.NETWORKUNAVAILABLE;
				mHandler.sendMessage(msg);
				return null;
			}

			String url = getString(R.string.restaurant_url);
			HashMap<String, String> hashParams = new HashMap<String, String>();
			hashParams.put("version", "1.2");
			hashParams.put("method", "restaurtantWrongAdd");
			hashParams.put("restaurantId", mRestaurantId);
			hashParams.put("type", mErrorType);
			hashParams.put("remark", mNote);
			hashParams.put("mdn", mPhone);
			try {
				String returnStr = mSendRequestJson.executeForString(url,
						hashParams);

				resultInfo = ResultParser.parseResultInfo(returnStr);
			} catch (Exception e) {
				e.printStackTrace();
				// Any error in the request or in parsing is reported as UNKNOWERROR, and a null
				// result follows.
				msg.what = Constant.UNKNOWERROR;
				mHandler.sendMessage(msg);
				return null;
			}

			return resultInfo;
		}

		@Override
		protected void onPostExecute(ResultInfo result) {
			super.onPostExecute(result);
			// The progress dialog exists only when mShowDialog was set, hence the null check.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}

			// Success needs a non-null result whose code is exactly "00". Confirming the success
			// dialog finishes the activity, while the failure dialog leaves the form open for
			// another try.
			if (result != null && result.getResultCode() != null
					&& result.getResultCode().equals("00")) {
				CommTools
						.createDialog(mContext, "信息提交成功！", "确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										finish();

									}
								}).show();
			} else {
				CommTools.createDialog(mContext, "信息提交失败，请稍后再试。", "确定", null)
						.show();
			}

		}

	}

}
