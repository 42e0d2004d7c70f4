/*
 * Stand-in for the mapabc map SDK (com.mapabc.mapapi), which can't be had here: a point of interest shown by a
 * PoiOverlay, with its own marker when one is set.
 */
package com.mapabc.mapapi.core;

import android.graphics.drawable.Drawable;

public class PoiItem {
	protected Drawable mMarker;
	private String mPoiId;
	private GeoPoint mPoint;
	private String mTitle;
	private String mSnippet;

	public PoiItem(String poiId, GeoPoint point, String title, String snippet) {
		mPoiId = poiId;
		mPoint = point;
		mTitle = title;
		mSnippet = snippet;
	}

	public String getPoiId() {
		return mPoiId;
	}

	public GeoPoint getPoint() {
		return mPoint;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getSnippet() {
		return mSnippet;
	}

	public Drawable getMarker() {
		return mMarker;
	}
}
