/*
 * Listens to the platform LocationManager and forwards each fix, converted by gisencoder, as a
 * Handler message. StartPos registers this object for GPS and optionally for network updates, and
 * StopPos removes it from all of them. setHandler may be called at any time; a fix that arrives
 * while no handler is set is dropped.
 */
package com.evleria.loc;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.evleria.gisencoder.gisencoder;
import com.evleria.maplet.MapCoordinate;

/**
 * 定位模块: 位置来自系统 LocationManager, 经纬度换算为地图坐标后以消息发给 handler,
 * msg.obj 为 Location (经纬度为地图坐标), msg.what 为 1030 (GPS) 或 1025 (网络定位)
 */
public class LocModuleInterface implements LocationListener {
	public static boolean bDebug = false;

	private LocationManager m_LocMgr;
	private Handler m_Handler;

	public LocModuleInterface(Context context) {
		m_LocMgr = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void setHandler(Handler handler) {
		m_Handler = handler;
	}

	/**
	 * bIsAssisted 为 true 时同时使用网络定位
	 */
	public void StartPos(boolean bIsAssisted) {
		requestUpdates(LocationManager.GPS_PROVIDER);
		if (bIsAssisted) {
			requestUpdates(LocationManager.NETWORK_PROVIDER);
		}
	}

	private void requestUpdates(String provider) {
		try {
			// Uses a one-second minimum interval and a zero minimum distance. A failure here is
			// swallowed, so a failed GPS request does not prevent the network request.
			m_LocMgr.requestLocationUpdates(provider, 1000, 0, this);
		} catch (Exception e) {
			// 设备没有该定位方式
			if (bDebug)
				Log.d("LocModule", provider + ": " + e);
		}
	}

	public void StopPos() {
		m_LocMgr.removeUpdates(this);
	}

	public void onLocationChanged(Location location) {
		MapCoordinate coor = new gisencoder().GetGPSRes(location, null);
		// The copy keeps the provider, time and accuracy; only longitude and latitude are
		// overwritten, with the integer map x and y.
		Location res = new Location(location);
		res.setLongitude(coor.x);
		res.setLatitude(coor.y);
		// Every provider other than GPS, not only the network provider, maps to 1025.
		int what = LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? 1030 : 1025;
		if (bDebug)
			Log.d("LocModule", what + ": " + coor.x + "," + coor.y);
		if (m_Handler != null) {
			m_Handler.obtainMessage(what, res).sendToTarget();
		}
	}

	public void onProviderDisabled(String provider) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
