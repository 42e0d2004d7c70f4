/*
 * Stand-in for the mapabc map SDK (com.mapabc.mapapi), which can't be had here: the old root-package item of an
 * ItemizedOverlay, a PoiItem.
 */
package com.mapabc.mapapi;

import com.mapabc.mapapi.core.PoiItem;

public class OverlayItem extends PoiItem {
	public OverlayItem(GeoPoint point, String title, String snippet) {
		super(null, point, title, snippet);
	}
}
