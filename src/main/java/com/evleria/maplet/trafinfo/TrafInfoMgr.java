/*
 * Abstract traffic-information manager with open/close, link status, traffic images, server setup
 * and flow counters.
 */
package com.evleria.maplet.trafinfo;

import android.graphics.Bitmap;
import android.os.Handler;

import com.evleria.maplet.HelloMap;

/**
 * 交通信息管理接口
 */
public abstract class TrafInfoMgr {
	/**
	 * Each call builds a new TrafInfoMgr3 from map, so callers that need one shared manager must
	 * keep the result.
	 */
	public static TrafInfoMgr getInstance(HelloMap map, String datadir) {
		return new TrafInfoMgr3(map);
	}

	public abstract void open();

	public abstract void close();

	public abstract int getLinkTrafStat(int mapid, int linkid, int dir);

	public abstract int getTrafImage(int sizew, int sizeh, int cenlon, int cenlat, int zoom, int angle, Bitmap res);

	public abstract void setUpdateHandler(Handler handler);

	public abstract void setServerAddr(String domain, int isCompress);

	public abstract int getWifiFlow();

	public abstract int getMobileFlow();

	public abstract int getWebFlow();
}
