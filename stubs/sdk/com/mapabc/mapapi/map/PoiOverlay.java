/*
 * Stand-in for the mapabc map SDK (com.mapabc.mapapi), which can't be had here: an overlay of PoiItems. On the
 * map each item is a marker view at its point (its own marker, else the default one), placed as the overlay is
 * added to the map's overlays; a tap on a marker goes to onTap, which opens its popup, built by getPopupView with
 * getPopupBackground, placed by getLayoutParam. A tap on the popup goes to whatever the popup view itself does.
 */
package com.mapabc.mapapi.map;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mapabc.mapapi.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class PoiOverlay {
	private Drawable mDefaultMarker;
	protected List<PoiItem> mItems;
	private MapView mMapView;
	private List<View> mMarkers = new ArrayList<View>();
	private View mPopup;

	public PoiOverlay(Drawable defaultMarker, List<PoiItem> items) {
		mDefaultMarker = defaultMarker;
		mItems = items;
	}

	public int size() {
		return mItems.size();
	}

	public PoiItem getItem(int index) {
		return mItems.get(index);
	}

	public void addToMap(MapView mapView) {
		mapView.getOverlays().add(this);
	}

	/** Puts a marker view on the map for each item; the map calls it as the overlay is added to its overlays. */
	void place(MapView mapView) {
		mMapView = mapView;
		for (int i = 0; i < mItems.size(); i++) {
			PoiItem item = mItems.get(i);
			ImageView marker = new ImageView(mapView.getContext());
			marker.setImageDrawable(item.getMarker() != null ? item.getMarker() : mDefaultMarker);
			final int index = i;
			marker.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onTap(index);
				}
			});
			mapView.addView(marker, new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, item.getPoint(), 0, 0, Gravity.BOTTOM
							| Gravity.CENTER_HORIZONTAL));
			mMarkers.add(marker);
		}
	}

	public void removeFromMap() {
		if (mMapView == null) {
			return;
		}
		closePopupWindow();
		for (View marker : mMarkers) {
			mMapView.removeView(marker);
		}
		mMarkers.clear();
		mMapView.getOverlays().remove(this);
		mMapView = null;
	}

	/** A tap on the item's marker: opens its popup. */
	protected boolean onTap(int index) {
		showPopupWindow(index);
		return true;
	}

	/** Opens the popup of the item at index, closing the one open before. */
	public void showPopupWindow(int index) {
		closePopupWindow();
		mPopup = getPopupView(mItems.get(index));
		Drawable background = getPopupBackground();
		if (background != null) {
			mPopup.setBackgroundDrawable(background);
		}
		mMapView.addView(mPopup, getLayoutParam(index));
	}

	private void closePopupWindow() {
		if (mPopup != null) {
			mMapView.removeView(mPopup);
			mPopup = null;
		}
	}

	protected View getPopupView(PoiItem item) {
		TextView view = new TextView(mMapView.getContext());
		view.setText(item.getTitle());
		return view;
	}

	protected Drawable getPopupBackground() {
		return null;
	}

	protected MapView.LayoutParams getLayoutParam(int index) {
		return new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				mItems.get(index).getPoint(), 0, 0, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
	}
}
