/*
 * Stand-in for the mapabc map SDK (com.mapabc.mapapi), which can't be had here: the old root-package overlay of
 * the items a subclass creates, a PoiOverlay: populate() takes them in, a tap on a marker goes to onTap. It is put
 * on the map by adding it to the MapView's overlays; it draws nothing itself.
 */
package com.mapabc.mapapi;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.mapabc.mapapi.core.PoiItem;
import com.mapabc.mapapi.map.PoiOverlay;

import java.util.ArrayList;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends PoiOverlay {
	public ItemizedOverlay(Drawable defaultMarker) {
		super(defaultMarker, new ArrayList<PoiItem>());
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected final void populate() {
		mItems.clear();
		for (int i = 0; i < size(); i++) {
			mItems.add(createItem(i));
		}
	}

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/** Bounds the marker so that its bottom centre is on the point. */
	protected static Drawable boundCenterBottom(Drawable marker) {
		marker.setBounds(-marker.getIntrinsicWidth() / 2, -marker.getIntrinsicHeight(),
				marker.getIntrinsicWidth() / 2, 0);
		return marker;
	}
}
