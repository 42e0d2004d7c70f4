/*
 * Stand-in for the mapabc map SDK (com.mapabc.mapapi), which can't be had here: the old root-package base class
 * of map screens. The stand-in draws no map, so the map mode changes nothing.
 */
package com.mapabc.mapapi;

public class MapActivity extends com.mapabc.mapapi.map.MapActivity {
	public static final int MAP_MODE_VECTOR = 2;

	public void setMapMode(int mode) {
	}

	protected boolean isRouteDisplayed() {
		return false;
	}
}
