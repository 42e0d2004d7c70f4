/*
 * Stand-in for the mapabc map SDK (com.mapabc.mapapi), which can't be had here: moves and zooms its MapView.
 */
package com.mapabc.mapapi.map;

import com.mapabc.mapapi.core.GeoPoint;

public class MapController {
	private static final int MIN_ZOOM = 4;
	private static final int MAX_ZOOM = 18;

	private MapView mMapView;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	public void setZoom(int zoom) {
		mMapView.setZoom(zoom);
	}

	public void setCenter(GeoPoint point) {
		mMapView.setCenter(point);
	}

	/** Zooms to the closest level at which the spans (microdegrees) fit in the view; not yet laid out, it keeps the zoom. */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		if (mMapView.getWidth() == 0 || mMapView.getHeight() == 0) {
			return;
		}
		int zoom = MAX_ZOOM;
		while (zoom > MIN_ZOOM && (latSpanE6 * mMapView.scale(zoom) > mMapView.getHeight()
				|| lonSpanE6 * mMapView.scale(zoom) > mMapView.getWidth())) {
			zoom--;
		}
		mMapView.setZoom(zoom);
	}
}
