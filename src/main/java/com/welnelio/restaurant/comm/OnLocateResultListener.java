/*
 * Callback for a locate attempt's outcome, location and type.
 */
package com.welnelio.restaurant.comm;

import com.welnelio.restaurant.entity.LocationInfo;

public interface OnLocateResultListener {
	public void onLocateResult(boolean result, LocationInfo locationInfo, int type);
}
