/*
 * Stand-in for the mapabc map SDK (com.mapabc.mapapi), which can't be had here: the old root-package map view,
 * the map package's MapView; its LayoutParams place a child at a point, on the side given by alignment.
 */
package com.mapabc.mapapi;

import android.content.Context;
import android.util.AttributeSet;

public class MapView extends com.mapabc.mapapi.map.MapView {
	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public static class LayoutParams extends com.mapabc.mapapi.map.MapView.LayoutParams {
		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height, point, 0, 0, alignment);
		}
	}
}
