/*
 * Displays the cached user's phone, name, sex and birthday, with buttons that open the profile
 * editor or the password screen. Only the editor is started for a result. When it returns
 * RESULT_OK, the fields are read again from LoginUtil, so the editor is expected to have updated
 * the cached user.
 */
package com.welnelio.restaurant;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welnelio.restaurant.comm.LoginUtil;
import com.welnelio.restaurant.entity.UserInfo;
import com.welnelio.restaurant.view.R;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request code for the profile editor; onActivityResult reacts to no other code.
	 */
	private static final int CHANGE_USER_INFO_ID = 0; // 返回标记

	private TextView mTvPhone;
	private TextView mTvName;
	private TextView mTvSex;
	private TextView mTvBirthday;
	private Button mBtnChangeInfo;
	private Button mBtnChangePwd;

	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info);
		mTvPhone = (TextView) findViewById(R.id.tvPhone);
		mTvName = (TextView) findViewById(R.id.tvName);
		mTvSex = (TextView) findViewById(R.id.tvSex);
		mTvBirthday = (TextView) findViewById(R.id.tvBirthday);
		mBtnChangeInfo = (Button) findViewById(R.id.btnChangeInfo);
		mBtnChangePwd = (Button) findViewById(R.id.btnChangePwd);
		// Fills the text views right after they are bound and before the buttons get listeners.
		setUserInfo();

		mBtnChangeInfo.setOnClickListener(this);
		mBtnChangePwd.setOnClickListener(this);
	}

	private void setUserInfo() {
		// If no user is logged in, the views keep their layout defaults. Each null field is shown
		// as an empty string.
		if (LoginUtil.isLogin(mContext)
				&& LoginUtil.getUserInfo(mContext) != null) {
			UserInfo user = LoginUtil.getUserInfo(mContext);
			if (user.phone != null) {
				mTvPhone.setText(user.phone);
			} else {
				mTvPhone.setText("");
			}
			if (user.realname != null) {
				mTvName.setText(user.realname);
			} else {
				mTvName.setText("");
			}
			// Sex also treats an empty string as missing, and otherwise passes the stored code
			// through LoginUtil.getSex for display.
			if (user.sex != null && !user.sex.equals("")) {
				mTvSex.setText(LoginUtil.getSex(user.sex));
			} else {
				mTvSex.setText("");
			}
			if (user.birthday != null) {
				mTvBirthday.setText(user.birthday);
			} else {
				mTvBirthday.setText("");
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case CHANGE_USER_INFO_ID:
			// A cancelled or failed edit leaves the displayed values as they were.
			if (resultCode == Activity.RESULT_OK) {
				setUserInfo();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnChangeInfo:
			Intent changeUserIntent = new Intent(mContext, ChangeUserInfoActivity.class);
			startActivityForResult(changeUserIntent, CHANGE_USER_INFO_ID);
			break;
		case R.id.btnChangePwd:
			Intent changePwdIntent = new Intent(mContext, ChangePwdActivity.class);
			startActivity(changePwdIntent);
			break;
		default:
			break;
		}
	}
}
