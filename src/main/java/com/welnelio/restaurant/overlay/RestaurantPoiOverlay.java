/*
 * Base map overlay that gives every popup a shared background and lifts it above its marker by the
 * default marker's height.
 */
package com.welnelio.restaurant.overlay;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.welnelio.restaurant.view.R;
import com.mapabc.mapapi.core.PoiItem;
import com.mapabc.mapapi.map.MapView;
import com.mapabc.mapapi.map.PoiOverlay;

import java.util.List;

public class RestaurantPoiOverlay extends PoiOverlay {
	
	protected Context mContext;
	private int mDrawableHeight;// 弹出框向上偏移的高度
	private List<PoiItem> mPoiItemList;

	public RestaurantPoiOverlay(Context context, Drawable defaultMarker, List<PoiItem> poiList) {
		super(defaultMarker, poiList);
		mContext = context;
		mPoiItemList = poiList;
		mDrawableHeight = defaultMarker.getIntrinsicHeight();
	}
	
	@Override
	protected Drawable getPopupBackground() {
		return mContext.getResources().getDrawable(R.drawable.tab_map_bg);
	}
	
	/**
	 * The -mDrawableHeight offset raises the popup by the marker height, so a 40px marker puts its
	 * bottom 40px above the point. The index must be valid for the constructor's list.
	 */
	@Override
	protected MapView.LayoutParams getLayoutParam(int index) {
		// 宽高自适应,底部居中对齐(81)
		return new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT,
				mPoiItemList.get(index).getPoint(), 0, -mDrawableHeight, 81);
	}
}
