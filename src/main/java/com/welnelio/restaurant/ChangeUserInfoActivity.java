/*
 * Edits the logged-in user's real name, sex and birthday. onCreate fills the form from the stored
 * UserInfo, and a date picker keeps mBirthday and the birthday label in step. onClick validates
 * the form, and SendDataTask then sends a fresh UserInfo holding only muid and the edited fields.
 * On success the task copies those fields into mUserInfo, saves it through LoginUtil and sets
 * RESULT_OK for the caller. Network loss goes to the inherited mHandler, and other failures are
 * shown as toasts.
 */
package com.welnelio.restaurant;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.welnelio.restaurant.comm.Constant;
import com.welnelio.restaurant.comm.LoginUtil;
import com.welnelio.restaurant.entity.UserInfo;
import com.welnelio.restaurant.usercenter.ChangeUserResult;
import com.welnelio.restaurant.usercenter.LoginAccessor;
import com.welnelio.restaurant.usercontrol.TitleControl;
import com.welnelio.restaurant.view.R;
import com.welnelio.shareModule.comm.CommTools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ChangeUserInfoActivity extends BaseActivity implements View.OnClickListener{
	private TitleControl mTc;
	private TextView mTvBirthday;
	private EditText mEtName;
	private RadioButton mRdoMale;
	private RadioButton mRdoFemale;
	/**
	 * Holds today's date until the stored birthday is parsed or the picker sets it. It seeds the
	 * picker and is compared against now in onClick.
	 */
	private Calendar mBirthday=Calendar.getInstance();//生日
	/**
	 * Used both to parse the stored birthday and to format the picker's choice, so a picked date
	 * always shows as yyyy-MM-dd.
	 */
	private SimpleDateFormat mDateSdf=new SimpleDateFormat("yyyy-MM-dd");
	private UserInfo mUserInfo;
	
	/**
	 * Passed to showDialog and matched in onCreateDialog to build the date picker.
	 */
	private final int DATE_ID=0;
	private SendDataTask mSendDataTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_user_info);
		
		mTc=(TitleControl)findViewById(R.id.tc);
		mTvBirthday=(TextView)findViewById(R.id.tvBirthday);
		mEtName=(EditText)findViewById(R.id.etName);
		mRdoMale=(RadioButton)findViewById(R.id.rdoMale);
		mRdoFemale=(RadioButton)findViewById(R.id.rdoFemale);
		
		String source=getIntent().getStringExtra("Source");
		// When started with Source "AddVip", the title bar's left control is hidden.
		if(source!=null && source.equals("AddVip")){
			mTc.setLeftVisibility(View.GONE);
		}
		
		// mUserInfo stays null when logged out, and OK then submits nothing.
		if(LoginUtil.isLogin(mContext) && LoginUtil.getUserInfo(mContext)!=null){
			mUserInfo=LoginUtil.getUserInfo(mContext);
		}
		if(mUserInfo!=null){
			mEtName.setText(mUserInfo.realname);
			mEtName.setSelection(mEtName.getText().length());//设置光标在末尾
			// sex is stored as an id and turned into a label by LoginUtil.getSex. Any label other
			// than the two leaves both radios unchecked, and onClick then refuses to submit.
			String sex=LoginUtil.getSex(mUserInfo.sex);
			if(sex.equals("男")){
				mRdoMale.setChecked(true);
			}else if(sex.equals("女")){
				mRdoFemale.setChecked(true);
			}
			mTvBirthday.setText(mUserInfo.birthday);
			try {
				// Date counts years from 1900 and months from 0, as Calendar counts months. For
				// example, 1990-05-17 gives 90 + 1900 = 1990, month 4, day 17. A ParseException
				// leaves mBirthday at today while the label keeps the stored text.
				Date birthday=mDateSdf.parse(mUserInfo.birthday);
				mBirthday.set(birthday.getYear()+1900, birthday.getMonth(), birthday.getDate());
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		
		findViewById(R.id.btnOK).setOnClickListener(this);
		mTvBirthday.setOnClickListener(this);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch(id){
		// The picker starts at mBirthday's date when the dialog is first built. After that,
		// showDialog reuses the activity-managed dialog.
		case DATE_ID:
			dialog=new DatePickerDialog(
				ChangeUserInfoActivity.this,
				new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int year, int monthOfYear,
							int dayOfMonth) {	
						// The calendar and the label are set together, so the future-date check
						// and the submitted text describe the same day.
						mBirthday.set(year, monthOfYear, dayOfMonth);
						mTvBirthday.setText(mDateSdf.format(mBirthday.getTime()));
					} 
				}, 
				mBirthday.get(Calendar.YEAR),
				mBirthday.get(Calendar.MONTH),
				mBirthday.get(Calendar.DAY_OF_MONTH));
			break;
		default:
			dialog=super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btnOK:
			String name=mEtName.getText().toString();
			if(name==null || name.equals("")){
				mEtName.requestFocus();
				Toast.makeText(this,"姓名不能为空",Toast.LENGTH_LONG).show();
				break;
			}
			if(!name.matches("(^[\u4e00-\u9fa5]{2,10}$)|(^[a-zA-z][a-zA-z\\s\\/]{0,28}[a-zA-z]$)")){
				mEtName.requestFocus();
				Toast.makeText(this,"姓名应为2-10个中英文字符",Toast.LENGTH_LONG).show();
				break;
			}
			if(!mRdoMale.isChecked() && !mRdoFemale.isChecked()){
				Toast.makeText(this,"请选择性别",Toast.LENGTH_LONG).show();
				break;
			}
			String birthday=mTvBirthday.getText().toString();
			if(birthday==null || birthday.equals("")){
				mTvBirthday.requestFocus();
				Toast.makeText(this,"生日不能为空",Toast.LENGTH_LONG).show();
				break;
			}
			// The check uses mBirthday rather than the label text. A picked or parsed date later
			// than the current moment is refused.
			if(mBirthday!=null && mBirthday.after(Calendar.getInstance())){
				mTvBirthday.requestFocus();
				Toast.makeText(this,"生日不能大于当前日期",Toast.LENGTH_LONG).show();
				break;
			}
			if (!CommTools.isNetworkAvailable(this)) {
				Message msg=new Message();
				msg.what=Constant.NETWORKUNAVAILABLE;
				mHandler.sendMessage(msg);
				break;
			}
			// Covers the logged-out case from onCreate, where mUserInfo was never set.
			if(mUserInfo==null){
				Toast.makeText(this,"资料修改失败，请稍后再试",Toast.LENGTH_LONG).show();
				break;
			}
			// Only muid and the three edited fields are set. Every other UserInfo field keeps its
			// default for changeUserInfo.
			UserInfo newInfo=new UserInfo();
			newInfo.muid=mUserInfo.muid;
			newInfo.realname=name;
			String sex="";
			if(mRdoMale.isChecked()){
				sex="男";
			}else if(mRdoFemale.isChecked()){
				sex="女";
			}
			// Turns the label back into the id form, the reverse of the getSex call in onCreate.
			newInfo.sex=LoginUtil.getSexId(sex);
			newInfo.birthday=birthday;
			if (mSendDataTask != null) {
		        mSendDataTask.cancel(true);
		    }
			mSendDataTask = new SendDataTask();
			mSendDataTask.execute(newInfo);
			break;
		case R.id.tvBirthday:
			showDialog(DATE_ID);
			break;
		default:
			break;
		}
	}
	
	private class SendDataTask extends AsyncTask<UserInfo, Void, ChangeUserResult> {
	    private Dialog dialog;
	    /**
	     * Kept from doInBackground so onPostExecute can copy the submitted values into mUserInfo.
	     */
	    private UserInfo newInfo;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mShowDialog) {
				dialog = ProgressDialog.show(mContext, "提示", "提交中...", true, true, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
						if (mSendDataTask != null && mSendDataTask.getStatus() != Status.FINISHED) {
							mSendDataTask.cancel(true);
						}
					}
				});
				dialog.setCancelable(true);
		    }
		}

		@Override
		protected ChangeUserResult doInBackground(UserInfo... params) {
			Message msg=new Message();
			if (!CommTools.isNetworkAvailable(mContext)) {
				msg.what=Constant.NETWORKUNAVAILABLE;
				mHandler.sendMessage(msg);
				return null;
			}
			newInfo=params[0];
			return LoginAccessor.changeUserInfo(mContext, newInfo);
		}
		
		protected void onPostExecute(ChangeUserResult result) {
			super.onPostExecute(result);
	        if (dialog != null) {
	    		dialog.dismiss();
	    	}
	        if(result==null){
	        	Toast.makeText(mContext,"资料修改失败，请稍后再试",Toast.LENGTH_SHORT).show();
	        	return;
	        }
	        // Success requires a non-null result "0". Only then are the submitted fields copied
	        // into mUserInfo and saved with LoginUtil.setUserInfo.
	        if (result.result!=null && result.result.equals("0")) {//成功
		        mUserInfo.realname=newInfo.realname;
		        mUserInfo.sex=newInfo.sex;
		        mUserInfo.birthday=newInfo.birthday;
		        LoginUtil.setUserInfo(mContext, mUserInfo);
				CommTools.createDialog(mContext, "资料修改成功!", "确定", new DialogInterface.OnClickListener() {
	        		public void onClick(DialogInterface dialog, int id) {
	        			setResult(RESULT_OK);
	        			finish();
	        		}
	        	}).show();
				// RESULT_OK is also set here, not only in the button handler, so leaving the
				// screen without pressing the button still reports the change.
				setResult(RESULT_OK);
			}else{
				if(result.description!=null && !result.description.equals("")){
					Toast.makeText(mContext,result.description,Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(mContext,"资料修改失败，请稍后再试",Toast.LENGTH_SHORT).show();
				}
			}
	    }
	}
}
