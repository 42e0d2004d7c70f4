/*
 * Lets a logged-in user change their password. onClick checks the three fields locally, then
 * starts SendDataTask. The task first logs in again with the stored phone and the old password to
 * get a ticket, then submits the new password with that ticket. Network loss and exceptions go to
 * the inherited mHandler as Constant codes, while login failures travel in errMsg from the
 * background thread to onPostExecute. Only one task is held in mSendDataTask, and a new submit
 * cancels the previous one.
 */
package com.welnelio.restaurant;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.welnelio.restaurant.comm.Constant;
import com.welnelio.restaurant.comm.LoginUtil;
import com.welnelio.restaurant.entity.DataSet;
import com.welnelio.restaurant.entity.UserInfo;
import com.welnelio.restaurant.usercenter.LoginAccessor;
import com.welnelio.restaurant.usercenter.PasswordRequest;
import com.welnelio.restaurant.usercenter.PasswordResult;
import com.welnelio.restaurant.view.R;
import com.welnelio.shareModule.comm.CommTools;

public class ChangePwdActivity extends BaseActivity implements View.OnClickListener{
	private EditText mEtOldPwd;
	private EditText mEtNewPwd;
	private EditText mEtRePwd;
	/**
	 * The current submit task, kept so a repeated tap or the progress dialog's cancel can stop it.
	 */
	private SendDataTask mSendDataTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_pwd);
		
		mEtOldPwd=(EditText)findViewById(R.id.etOldPwd);
		mEtNewPwd=(EditText)findViewById(R.id.etNewPwd);
		mEtRePwd=(EditText)findViewById(R.id.etRePwd);
		
		findViewById(R.id.btnOK).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btnOK:
			// Checks run in order: old, new, confirm. Each failure focuses the field, shows a
			// toast and breaks, so nothing is sent. For example, a 5-character old password stops
			// at the length check before the new password is read.
			String oldPwd=mEtOldPwd.getText().toString();
			if(oldPwd.equals("")){
				mEtOldPwd.requestFocus();
				Toast.makeText(this, "请输入原密码", Toast.LENGTH_LONG).show();
				break;
			}
			if(oldPwd.length()<6){
				mEtOldPwd.requestFocus();
				Toast.makeText(this, "密码不少于6位", Toast.LENGTH_LONG).show();
				break;
			}
			String newPwd=mEtNewPwd.getText().toString();
			if(newPwd.equals("")){
				mEtNewPwd.requestFocus();
				Toast.makeText(this, "请输入新密码", Toast.LENGTH_LONG).show();
				break;
			}
			if(newPwd.length()<6){
				mEtNewPwd.requestFocus();
				Toast.makeText(this, "密码不少于6位", Toast.LENGTH_LONG).show();
				break;
			}
			String rePwd=mEtRePwd.getText().toString();
			if(rePwd.equals("")){
				mEtRePwd.requestFocus();
				Toast.makeText(this, "请输入确认密码", Toast.LENGTH_LONG).show();
				break;
			}
			if(rePwd.length()<6){
				mEtRePwd.requestFocus();
				Toast.makeText(this, "密码不少于6位", Toast.LENGTH_LONG).show();
				break;
			}
			// Only the new and confirm values are compared, so the old password may equal the new
			// one.
			if(!newPwd.equals(rePwd)){
				mEtRePwd.requestFocus();
				Toast.makeText(this, "确认密码输入不一致", Toast.LENGTH_LONG).show();
				break;
			}
			
			// Checking here means an offline tap never creates a task or shows a progress dialog.
			if (!CommTools.isNetworkAvailable(this)) {
				Message msg=new Message();
				msg.what=Constant.NETWORKUNAVAILABLE;
				mHandler.sendMessage(msg);
				break;
			}
			PasswordRequest request=new PasswordRequest();
			// The setPwdType value "2" is passed on as-is. request.ticket is still unset and is
			// filled in the background once the old password is verified.
			request.setPwdType="2";
			request.oldPassword=oldPwd;
			request.newPassword=newPwd;
			if (mSendDataTask != null) {
		        mSendDataTask.cancel(true);
		    }
			mSendDataTask = new SendDataTask();
		    mSendDataTask.execute(request);
			break;
		default:
			break;
		}
	}
	
	private class SendDataTask extends AsyncTask<PasswordRequest, Void, PasswordResult> {
	    private Dialog dialog;
	    private String errMsg="";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// When the inherited mShowDialog flag is false, dialog stays null and onPostExecute
			// skips dismissing it.
			if (mShowDialog) {
				dialog = ProgressDialog.show(mContext, "提示", "提交中...", true, true, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
						// Cancelling the dialog also cancels a task that is still running.
						// AsyncTask then skips onPostExecute, so no result toast appears.
						if (mSendDataTask != null && mSendDataTask.getStatus() != Status.FINISHED) {
							mSendDataTask.cancel(true);
						}
					}
				});
				dialog.setCancelable(true);
		    }
		}

		@Override
		protected PasswordResult doInBackground(PasswordRequest... params) {
			Message msg=new Message();
			// The network is checked again because it can change between the click and the
			// background run.
			if (!CommTools.isNetworkAvailable(mContext)) {
				msg.what=Constant.NETWORKUNAVAILABLE;
				mHandler.sendMessage(msg);
				return null;
			}
			PasswordRequest request=params[0];
	    	try{
	    		//校验密码是否正确
	    		DataSet<UserInfo> dataSet=LoginAccessor.login(mContext,LoginUtil.getUserInfo(mContext).phone,request.oldPassword,"1",mSendRequestJson,getString(R.string.user_url));
	    		// The old password is verified by a login with the stored phone. Code "00" with at
	    		// least one user supplies the ticket that setPassword needs. Code "100007" maps to
	    		// a wrong-old-password message, and any other code maps to the server's
	    		// description.
	    		if(dataSet!=null && dataSet.getResultCode()!=null){
	    			if(dataSet.getResultCode().equals("00") && dataSet.getList()!=null && dataSet.getList().size()>0){
	    				//验证成功
	    				request.ticket=dataSet.getList().get(0).ticket;
	    				return LoginAccessor.setPassword(mContext,request);
	    			}else if(dataSet.getResultCode().equals("100007")){
	    				errMsg="原密码错误，请重新输入";
	    			}else{
	    				errMsg=dataSet.getDesc();
	    			}
	    		}
	    	} catch (Exception e) {
				// An exception sends UNKNOWERROR to the handler and falls through to return null.
				// errMsg stays empty, so onPostExecute also shows its generic failure toast.
				e.printStackTrace();
				msg.what=Constant.UNKNOWERROR;
				mHandler.sendMessage(msg);
			}
			return null;
		}
		
		protected void onPostExecute(PasswordResult result) {
			super.onPostExecute(result);
	        if (dialog != null) {
	    		dialog.dismiss();
	    	}
	        // A null result covers offline, rejected login and exceptions. A non-empty errMsg
	        // picks the specific message over the generic one.
	        if(result==null){
	        	if(errMsg==null || errMsg.equals("")){
	        		Toast.makeText(mContext,"密码修改失败，请稍后再试",Toast.LENGTH_SHORT).show();
	        	}else{
	        		Toast.makeText(mContext,errMsg,Toast.LENGTH_SHORT).show();
	        	}
	        	return;
	        }
	        if (result.result.equals("0")) {//成功
	        	// On result "0", the "password" entry in the private LoginParams preferences is
	        	// cleared to an empty string.
	        	SharedPreferences setting = getSharedPreferences("LoginParams", MODE_PRIVATE);
				setting.edit().putString("password", "").commit();
				try{
					// Errors from createDialog are swallowed. The activity then stays open, since
					// finish runs only from the dialog's button.
					CommTools.createDialog(mContext, "密码修改成功!", "确定", new DialogInterface.OnClickListener() {
		        		public void onClick(DialogInterface dialog, int id) {
		        			finish();
		        		}
		        	}).show();
				}catch(Exception e){}
			}else{
				if(result.description!=null && !result.description.equals("")){
					Toast.makeText(mContext,result.description,Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(mContext,"密码修改失败，请稍后再试",Toast.LENGTH_SHORT).show();
				}
			}
	    }
	}
}
