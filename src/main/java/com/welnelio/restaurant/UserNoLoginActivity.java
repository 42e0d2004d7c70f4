/*
 * Stands in for the profile screen when no user is logged in. Both title buttons open
 * LoginActivity, and they differ only in the IsLogin extra. The screen is started normally, not
 * for a result, so it stays behind the login screen.
 */
package com.welnelio.restaurant;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.welnelio.restaurant.usercontrol.TitleControl;
import com.welnelio.restaurant.view.R;

public class UserNoLoginActivity extends BaseActivity implements TitleControl.OnLeftClickListener, TitleControl.OnRightClickListener {
	
	private TitleControl mTc;
	
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_no_login);
		mTc = (TitleControl) findViewById(R.id.tc);	
		mTc.setOnLeftClickListener(this);
		mTc.setOnRightClickListener(this);
	};
	
	/**
	 * Besides IsLogin, the intent carries this app's package name and UserActivity's class name
	 * under shareModule extra keys.
	 */
	private void startLogin(Boolean isLogin) {
		Intent intent = new Intent(mContext, LoginActivity.class);
		intent.putExtra("com.welnelio.shareModule.comm.targerPackageName", getPackageName());
		intent.putExtra("com.welnelio.shareModule.comm.targetClassName", UserActivity.class.getName());
		intent.putExtra("IsLogin", isLogin);
		startActivity(intent);
	}
	
	public void onLeftClick(View v) {
		startLogin(false);
	}
	
	public void onRightClick(View v) {
		startLogin(true);
	}
}
