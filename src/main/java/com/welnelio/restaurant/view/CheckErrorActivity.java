/*
 * Lets the user report wrong details about one restaurant using four checkboxes for error kinds, a
 * free-text remark and an optional contact phone. onCreate reads the restaurant id from the
 * launching intent and wires the submit button. onClick builds a comma-terminated list of type
 * codes, validates the input and only then starts CheckErrorTask. The task sends the report on a
 * background thread, reading the fields onClick filled in, so those must be set before execute. On
 * success a dialog lets the user close the screen; any failure is handed to the inherited
 * mHandler.
 */
package com.welnelio.restaurant.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.welnelio.restaurant.view.comm.CommTools;
import com.welnelio.restaurant.view.comm.Constant;
import com.welnelio.restaurant.view.comm.PhoneUtil;
import com.welnelio.shareModule.BaseActivity;
import com.welnelio.shareModule.http.HttpHelper;

import java.util.HashMap;

import org.json.JSONObject;

public class CheckErrorActivity extends BaseActivity implements View.OnClickListener{

	private String mRestaurantId;
	
	private CheckBox mChkCompanyName;
	private CheckBox mChkCompanyAddress;
	private CheckBox mChkComapnyPhone;
	private CheckBox mChkOtherInfo;
	private EditText mTxtMemo;
	private EditText mTxtContactPhone;
	private Button mBtnSubmit;
	
	/**
	 * Codes of the checked boxes, each followed by a comma, rebuilt from empty on every submit so
	 * earlier taps leave no trace.
	 */
	private String mErrorType = "";

	private String mMemo;
	private String mContactPhone;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.check_error);
		
		mRestaurantId = getIntent().getStringExtra("restaurantId");
		
		mChkCompanyName = (CheckBox)findViewById(R.id.chkName);
		mChkCompanyAddress = (CheckBox)findViewById(R.id.chkAddress);
		mChkComapnyPhone = (CheckBox)findViewById(R.id.chkPhone);
		mChkOtherInfo = (CheckBox)findViewById(R.id.chkOtherInfo);
		
		mTxtMemo = (EditText)findViewById(R.id.txtMemo);
		mTxtContactPhone = (EditText)findViewById(R.id.txtContactPhone);
		
		mBtnSubmit = (Button)findViewById(R.id.btnSubmit);
		mBtnSubmit.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSubmit:
			
			mErrorType = "";
			// Codes are appended in fixed order 1 to 4, so checking name and phone gives "1,3,"
			// whatever order the boxes were ticked in.
			if(mChkCompanyName.isChecked()){
				mErrorType  = mErrorType + "1,";
			}
			if(mChkCompanyAddress.isChecked()){
				mErrorType  = mErrorType + "2,";
			}
			if(mChkComapnyPhone.isChecked()){
				mErrorType  = mErrorType + "3,";
			}
			if(mChkOtherInfo.isChecked()){
				mErrorType  = mErrorType + "4,";
			}
			mMemo =  mTxtMemo.getText().toString();
			mContactPhone = mTxtContactPhone.getText().toString();
			
			// Validation stops at the first failing rule via break; the toasts appear only when
			// the inherited mShowDialog flag is set, but the submit is blocked either way.
			if(mErrorType.equals("")){
				if(mShowDialog)
					Toast.makeText(CheckErrorActivity.this, "请选择错误类型！", Toast.LENGTH_LONG).show();
				break;
			}
			// A remark is required only when mChkOtherInfo is the sole choice: "4," with a blank
			// or whitespace-only memo is rejected, while "1,4," passes with an empty memo.
			if(mErrorType.equals("4,") && (mMemo.trim().equals(""))){
				if(mShowDialog)
					Toast.makeText(CheckErrorActivity.this, "请输入错误信息或修改意见！", Toast.LENGTH_LONG).show();
			    break;
			}
			// The phone is optional; an empty field skips the format check entirely.
			if(!"".equals(mContactPhone) && !CommTools.isValidPhoneNum(mContactPhone)){
				if(mShowDialog)
					Toast.makeText(CheckErrorActivity.this, "手机号码输入有误！", Toast.LENGTH_LONG).show();
			    break;
			}
			
			new CheckErrorTask().execute();
			break;
		default:
			break;
		}
	}
	
	
	
	/**
	 * Sends the report and yields true only when the server's JSON reply has result "00".
	 */
	private class CheckErrorTask extends AsyncTask<Void, Void, Boolean> {
		Dialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if(mShowDialog){
				dialog = ProgressDialog.show(CheckErrorActivity.this, "提示",
						"数据提交中...");
				dialog.setCancelable(true);
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			String url = getString(R.string.check_error_url);

			// The request has two form fields: method=insert and req, the JSON text of hashReq
			// carrying the report together with device identifiers.
			HashMap<String, String> hashParams = new HashMap<String, String>();
			hashParams.put("method", "insert");
			
			HashMap<String, String> hashReq = new HashMap<String, String>();
			hashReq.put("version", "1.0");
			hashReq.put("restaurantId", mRestaurantId);
			hashReq.put("type", mErrorType);
			hashReq.put("remark", mMemo);
			hashReq.put("mdn", mContactPhone);
			hashReq.put("imsi", PhoneUtil.getImsi(CheckErrorActivity.this));
			hashReq.put("meid", PhoneUtil.getEsn(CheckErrorActivity.this));
			hashReq.put("model", PhoneUtil.getModel());
			hashReq.put("osPlatform", "0");

			hashParams.put(
					"req",
					CommTools
					.getJSONObjectString(hashReq)
					.toString());
			
			String jsonString;
			try {
				jsonString = HttpHelper.doRequestForString(
						CheckErrorActivity.this, url, 0,
						hashParams);
				// A null or empty reply, a parse error or any result other than "00" all fall
				// through to false.
				if (jsonString == null || "".equals(jsonString)) {
					return false;
				}
				JSONObject jsonObj = new JSONObject(jsonString);
				String code = jsonObj.optString("result");
				if(code != null && code.equals("00"))
					return true;
			} catch (Exception e) {
				e.fillInStackTrace();
			}
			
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// When mShowDialog is off, a successful submit shows nothing and the screen stays
			// open.
			if (result) {
				if(mShowDialog)
				new AlertDialog.Builder(CheckErrorActivity.this).setTitle("提示")
						.setMessage("信息提交成功").setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										// The activity closes only after the user acknowledges the
										// success dialog.
										CheckErrorActivity.this.finish();
									}
								}).show();
			} else {
				// Every kind of failure is reported through the same UNKNOWERROR message, and the
				// form stays filled so the user can submit again.
				Message msg = new Message();
				msg.what = Constant.UNKNOWERROR;
				mHandler.sendMessage(msg);
			}
		}
	}


}
