/*
 * Stand-in for the mapabc map SDK (com.mapabc.mapapi), which can't be had here: the old root-package point in
 * micro-degrees, as the position provider and the older screens use it; the core package's GeoPoint.
 */
package com.mapabc.mapapi;

public class GeoPoint extends com.mapabc.mapapi.core.GeoPoint {
	public GeoPoint(int latitudeE6, int longitudeE6) {
		super(latitudeE6, longitudeE6);
	}
}
