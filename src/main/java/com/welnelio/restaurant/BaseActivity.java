package com.welnelio.restaurant;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.welnelio.restaurant.accessor.MessageAccessor;
import com.welnelio.restaurant.comm.BaseController;
import com.welnelio.restaurant.comm.CommTools;
import com.welnelio.restaurant.comm.LoginUtil;
import com.welnelio.restaurant.entity.DataSet;
import com.welnelio.restaurant.entity.MessageCountInfo;
import com.welnelio.restaurant.http.SendRequest;
import com.welnelio.restaurant.view.R;
import com.welnelio.shareModule.comm.Log;

public class BaseActivity extends com.welnelio.shareModule.BaseActivity {

	protected SendRequest mSendRequestJson;
	protected SendRequest mSendRequestFile;

	private final int MESSAGE_LOOPER_DELAY = 10000;
	private final int MESSAGE_LOOPER_INTERVAL = 60000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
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
		
		mHandler.postDelayed(mMessageLooperRunnable, MESSAGE_LOOPER_DELAY);
	}

	@Override
	protected void onStop() {
		super.onStop();
		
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
				msg.what = 1503;
				mHandler.sendMessage(msg);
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
			if (!LoginUtil.isLogin(mContext) || LoginUtil.getUserInfo(mContext) == null || LoginUtil.getUserInfo(mContext).muid == null) {

			} else {
				new Thread(new Runnable() {
					@Override
					public void run() {
						Log.v("dev", "message request start");
						try {
							DataSet<MessageCountInfo> result = MessageAccessor.getMessageCount(mContext, mSendRequestJson,
									LoginUtil.getUserInfo(mContext).muid);
							if (result != null && result.getList() != null && result.getList().size() > 0) {
								MessageCountInfo mcInfo = result.getList().get(0);
								if (mcInfo != null) {
									int maxId = mcInfo.getMaxUnreadId();
									int preMaxId = getPreference().getInt("max_message_id", 0);
									if (preMaxId == 0 || maxId > preMaxId) {
										// 第一次不提醒
										if (preMaxId != 0) {
											Intent intent = new Intent(mContext, MessageActivity.class);
											CommTools.sendNotification(mContext, 10001, intent, "站内信提醒", "亲，您有新的站内信，请查阅！");
										}

										SharedPreferences.Editor editor = getPreference().edit();
										editor.putInt("max_message_id", maxId);
										editor.commit();
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
			}

			// 下一次监听
			mHandler.postDelayed(mMessageLooperRunnable, MESSAGE_LOOPER_INTERVAL);
		}
	};

}
