/*
 * Turns an Android Location into integer map coordinates. A point inside a fixed box is first
 * shifted by a polynomial-plus-sine offset; every point is then scaled from degrees by 3,600,000
 * and truncated.
 */
package com.evleria.gisencoder;

import android.location.Location;

import com.evleria.maplet.MapCoordinate;

/**
 * GPS 经纬度(WGS-84)转换为地图坐标: 国内先加偏(GCJ-02), 再乘以 3600000
 */
public class gisencoder {
	private static final double A = 6378245.0;
	private static final double EE = 0.00669342162296594323;

	/**
	 * res 为 null 时新建结果
	 */
	public MapCoordinate GetGPSRes(Location location, MapCoordinate res) {
		if (res == null) {
			res = new MapCoordinate();
		}
		double lon = location.getLongitude();
		double lat = location.getLatitude();
		// 国外的坐标不加偏
		if (lon >= 72.004 && lon <= 137.8347 && lat >= 0.8293 && lat <= 55.8271) {
			// Offsets are evaluated with the origin moved to (105, 35). The lines below turn them
			// into degrees by dividing by the meridian radius A(1-EE)/magic^1.5 and the parallel
			// radius A/sqrt(magic)·cos(lat).
			double dlat = transformLat(lon - 105.0, lat - 35.0);
			double dlon = transformLon(lon - 105.0, lat - 35.0);
			double radlat = lat / 180.0 * Math.PI;
			double magic = 1 - EE * Math.sin(radlat) * Math.sin(radlat);
			double sqrtmagic = Math.sqrt(magic);
			lat += (dlat * 180.0) / ((A * (1 - EE)) / (magic * sqrtmagic) * Math.PI);
			lon += (dlon * 180.0) / (A / sqrtmagic * Math.cos(radlat) * Math.PI);
		}
		// The cast truncates toward zero, so 116.4 becomes 419040000; even 180 degrees (648000000)
		// fits in an int.
		res.x = (int) (lon * 3.6E06);
		res.y = (int) (lat * 3.6E06);
		return res;
	}

	private static double transformLat(double x, double y) {
		double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
		ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320.0 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
		return ret;
	}

	private static double transformLon(double x, double y) {
		double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
		ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
		return ret;
	}
}
