/*
 * Checks on a background thread whether the logged-in user has new unread site messages. It posts
 * a notification that opens MessageActivity when the highest unread id is above the one stored
 * under "max_message_id" in the given preferences.
 */
package com.welnelio.restaurant.comm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.welnelio.restaurant.MessageActivity;
import com.welnelio.restaurant.accessor.MessageAccessor;
import com.welnelio.restaurant.entity.DataSet;
import com.welnelio.restaurant.entity.MessageCountInfo;
import com.welnelio.restaurant.http.SendRequest;
import com.welnelio.shareModule.comm.Log;

public class MessageCountNotify {
	private Context mContext;
	private SendRequest mSendRequest;
	private SharedPreferences mPreference;

	public MessageCountNotify(Context context, SendRequest sendRequest,
			SharedPreferences preference) {
		mContext = context;
		mSendRequest = sendRequest;
		mPreference = preference;
	}

	public void show() {
		// 没有登录或者muid无值则不查询
		if (!LoginUtil.isLogin(mContext) || LoginUtil.getUserInfo(mContext) == null
				|| LoginUtil.getUserInfo(mContext).muid == null) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				Log.v("dev", "message request start");
				try {
					DataSet<MessageCountInfo> result = MessageAccessor.getMessageCount(mContext,
							mSendRequest, LoginUtil.getUserInfo(mContext).muid);
					if (result != null && result.getList() != null && result.getList().size() > 0) {
						MessageCountInfo mcInfo = result.getList().get(0);
						if (mcInfo != null) {
							int maxId = mcInfo.getMaxUnreadId();
							int preMaxId = mPreference.getInt("max_message_id", 0);
							// Example: with 0 stored (first run) and maxId 15, it stores 15
							// without notifying. On a later run, maxId 18 is above 15, so it
							// notifies and stores 18. If maxId is 15 again, nothing happens.
							if (preMaxId == 0 || maxId > preMaxId) {
								// 第一次不提醒
								if (preMaxId != 0) {
									Intent intent = new Intent(mContext, MessageActivity.class);
									CommTools.sendNotification(mContext, Constant.MESSAGE_COUNT_NOTIFICATION_ID, intent, "站内信提醒", "亲，您有新的站内信，请查阅！");
								}
								mPreference.edit().putInt("max_message_id", maxId).commit();
							}
						}
					}
				} catch (Exception e) {
					// Request or parsing errors are only logged; the stored id stays unchanged, so
					// the next call checks again.
					e.printStackTrace();
				}
			}
		}).start();
	}
}
