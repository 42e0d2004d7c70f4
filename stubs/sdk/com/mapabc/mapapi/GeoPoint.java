package com.mapabc.mapapi;

/**
 * Stand-in for the map SDK's old root-package point (com.mapabc.mapapi.GeoPoint): a position in
 * microdegrees, as the location provider uses it.
 */
public class GeoPoint {
	private int mLatitudeE6;
	private int mLongitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		mLatitudeE6 = latitudeE6;
		mLongitudeE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return mLatitudeE6;
	}

	public int getLongitudeE6() {
		return mLongitudeE6;
	}
}
