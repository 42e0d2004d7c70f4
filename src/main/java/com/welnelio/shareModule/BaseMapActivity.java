/*
 * Map base activity that adds an outside switch for dialogs and a helper turning a latitude and
 * longitude into a GeoPoint.
 */
package com.welnelio.shareModule;

import com.welnelio.shareModule.comm.DialogShown;
import com.mapabc.mapapi.core.GeoPoint;

/**
 * 地图界面的基类：即旧版的BaseMapActivity，另可从外部开关对话框，并提供经纬度到GeoPoint的转换
 */
public class BaseMapActivity extends com.welnelio.restaurant.view.BaseMapActivity implements DialogShown {

	public void setShowDialog(Boolean showDialog) {
		mShowDialog = showDialog;
		mController.setShowDialog(showDialog);
	}

	protected GeoPoint getPoint(double lat, double lng) {
		// Scales each value by a million and truncates toward zero; for example, 31.5 becomes
		// 31500000.
		return new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));
	}
}
