/*
 * Pin overlay whose popup shows only the item's snippet as an address. The address view is hidden
 * when the snippet is empty, leaving the bare layout. Background and placement come from
 * RestaurantPoiOverlay.
 */
package com.welnelio.restaurant.overlay;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welnelio.restaurant.view.R;
import com.welnelio.shareModule.utils.StringUtil;
import com.mapabc.mapapi.core.PoiItem;

import java.util.List;

/**
 * 位置Overlay(自定义大头针)
 *
 */
public class LocationPoiOverlay extends RestaurantPoiOverlay {

	public LocationPoiOverlay(Context context, Drawable defaultMarker, List<PoiItem> poiList) {
		super(context, defaultMarker, poiList);
	}

	@Override
	protected View getPopupView(PoiItem item) {
		View pv = LayoutInflater.from(mContext).inflate(R.layout.location_popup_item, null);
		TextView tvAddress = (TextView) pv.findViewById(R.id.tvAddress);
		// No cast is made here, so, unlike CompanyPoiOverlay, any plain PoiItem works.
		if (!StringUtil.isEmpty(item.getSnippet())) {
			tvAddress.setVisibility(View.VISIBLE);
			tvAddress.setText(item.getSnippet());
		} else {
			tvAddress.setVisibility(View.GONE);
		}
		return pv;
    }
}
