/*
 * For each broadcast it receives, starts NotificationService, but only while
 * CommTools.isPushSettingOn reports the push setting as on; otherwise the broadcast is ignored.
 */
package com.welnelio.restaurant.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welnelio.restaurant.comm.CommTools;
import com.welnelio.restaurant.service.NotificationService;

/**
 * 接收每半小时的检查广播（CommTools.setBroadcastAlarm），推送设置打开时启动推送服务
 */
public class NotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (CommTools.isPushSettingOn(context)) {
			context.startService(new Intent(context, NotificationService.class));
		}
	}
}
