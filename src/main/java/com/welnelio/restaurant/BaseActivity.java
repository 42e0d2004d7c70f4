/*
 * Shared base for the app's activities. It sets up the controller and handler before the parent's
 * onCreate, creates JSON and file request senders from CommTools, and turns off transition
 * animations. While the activity is started, it polls for new site messages through mHandler.
 */
package com.welnelio.restaurant;

import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.welnelio.restaurant.comm.BaseController;
import com.welnelio.restaurant.comm.CommTools;
import com.welnelio.restaurant.comm.Constant;
import com.welnelio.restaurant.comm.MessageCountNotify;
import com.welnelio.restaurant.http.SendRequest;
import com.welnelio.restaurant.view.R;

public class BaseActivity extends com.welnelio.shareModule.BaseActivity {

	protected SendRequest mSendRequestJson;
	protected SendRequest mSendRequestFile;

	private final int MESSAGE_LOOPER_DELAY = 10000;
	private final int MESSAGE_LOOPER_INTERVAL = 60000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so both exist by the time the parent class's onCreate
		// runs.
		mController = new BaseController(mContext, mShowDialog);
		mHandler = mController.new BaseHandler();
		super.onCreate(savedInstanceState);

        mSendRequestJson = CommTools.getSendRequestJson(mContext);
        mSendRequestFile = CommTools.getSendRequestFile(mContext);
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		overridePendingTransition(0, 0);
		
		// The first check comes 10 s after each start; the runnable then reschedules itself every
		// 60 s.
		mHandler.postDelayed(mMessageLooperRunnable, MESSAGE_LOOPER_DELAY);
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		// Removing the pending runnable stops the polling chain while the activity is hidden;
		// without this, each later onStart would add another chain.
		mHandler.removeCallbacks(mMessageLooperRunnable);
	}

	@Override
	public void finish() {
		super.finish();
		
		overridePendingTransition(0, 0);
	}

	/**
	 * 捕获返回键，如果nc视图可见，则发送消息交由Handler处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			View v = findViewById(R.id.nc);
			if (v != null && v.getVisibility() == View.VISIBLE) {
				Message msg = new Message();
				msg.what = Constant.EXITAPP;
				mHandler.sendMessage(msg);
				// Returning true consumes the key, so the default back handling that would close
				// the activity does not run.
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 监听站内信信息，如果有更新，则发送通知
	 */
	private Runnable mMessageLooperRunnable = new Runnable() {

		@Override
		public void run() {
			// 没有登录或者muid无值则不进行消息监听
			new MessageCountNotify(mContext, mSendRequestJson, getPreference()).show();

			// 下一次监听
			mHandler.postDelayed(mMessageLooperRunnable, MESSAGE_LOOPER_INTERVAL);
		}
	};

}
