/*
 * Unbound service that stops itself when started with InApp absent or false; a null intent leaves
 * it running, and START_NOT_STICKY stops the system from recreating it.
 */
package com.evleria.maplet.trafinfo;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 地图在应用内使用定位时运行的服务; 地图不再使用定位(InApp 为 false)时停止
 */
public class MapService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && !intent.getBooleanExtra("InApp", false)) {
			stopSelf();
		}
		return START_NOT_STICKY;
	}
}
