/*
 * Stand-in for the mapabc map SDK (com.mapabc.mapapi), which can't be had here: the map view. It draws no map;
 * it keeps its overlays, centre and zoom and places its child views (markers, popups) at their points, with
 * a plain linear projection (256 * 2^zoom pixels per 360 degrees).
 */
package com.mapabc.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.mapabc.mapapi.core.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
	/** An overlay added here is put on the map. */
	private List<PoiOverlay> mOverlays = new ArrayList<PoiOverlay>() {
		// Only add(overlay) is hooked, so addAll or an indexed add puts up no markers. Removing an
		// overlay from this list also leaves its markers on the map until its removeFromMap runs.
		// The SDK's map, by contrast, draws just the overlays that are in the list.
		@Override
		public boolean add(PoiOverlay overlay) {
			overlay.place(MapView.this);
			return super.add(overlay);
		}
	};
	private MapController mController = new MapController(this);
	private GeoPoint mCenter = new GeoPoint(0, 0);
	private int mZoom = 12;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The stand-in shows no zoom buttons. */
	public void setBuiltInZoomControls(boolean on) {
	}

	public MapController getController() {
		return mController;
	}

	public List<PoiOverlay> getOverlays() {
		return mOverlays;
	}

	public GeoPoint getMapCenter() {
		return mCenter;
	}

	void setCenter(GeoPoint center) {
		mCenter = center;
		requestLayout();
	}

	void setZoom(int zoom) {
		mZoom = zoom;
		requestLayout();
	}

	/** Pixels per microdegree at the zoom. */
	double scale(int zoom) {
		return 256 * Math.pow(2, zoom) / 360E6;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		double scale = scale(mZoom);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			int x = 0;
			int y = 0;
			int align = Gravity.TOP | Gravity.LEFT;
			if (child.getLayoutParams() instanceof LayoutParams) {
				LayoutParams lp = (LayoutParams) child.getLayoutParams();
				x = lp.x + (int) ((lp.point.getLongitudeE6() - mCenter.getLongitudeE6()) * scale) + getWidth() / 2;
				y = lp.y - (int) ((lp.point.getLatitudeE6() - mCenter.getLatitudeE6()) * scale) + getHeight() / 2;
				align = lp.alignment;
			}
			switch (align & Gravity.HORIZONTAL_GRAVITY_MASK) {
			case Gravity.CENTER_HORIZONTAL:
				x -= w / 2;
				break;
			case Gravity.RIGHT:
				x -= w;
				break;
			}
			switch (align & Gravity.VERTICAL_GRAVITY_MASK) {
			case Gravity.CENTER_VERTICAL:
				y -= h / 2;
				break;
			case Gravity.BOTTOM:
				y -= h;
				break;
			}
			child.layout(x, y, x + w, y + h);
		}
	}

	/** A child's place: its point, moved by x/y pixels, with the child's side given by alignment (Gravity bits). */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public GeoPoint point;
		public int x;
		public int y;
		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int x, int y, int alignment) {
			super(width, height);
			this.point = point;
			this.x = x;
			this.y = y;
			this.alignment = alignment;
		}
	}
}
