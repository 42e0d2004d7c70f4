/*
 * Extends the shared constants with three map-type codes and a static reference to the select-city
 * Activity.
 */
package com.welnelio.restaurant.view.comm;

import android.app.Activity;

public class Constant extends com.welnelio.shareModule.comm.Constant {

	/** 地图类型 */
	public static final int MAP_MAPABC = 0;
	public static final int MAP_GOOGLE = 1;
	public static final int MAP_NAVITO = 2;

	/** 选择城市页面 */
	public static Activity iSelectCityActivity = null;

}
