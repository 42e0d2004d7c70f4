/*
 * Wraps one LocModuleInterface per GeoTools object: the constructor creates it and hands it the
 * caller's Handler, StartGeo and StopGeo forward to it, and each access sets its static debug flag
 * to false.
 */
package com.welnelio.restaurant.comm;

import android.content.Context;
import android.os.Handler;

import com.evleria.loc.LocModuleInterface;

public class GeoTools {
	private LocModuleInterface mLocModuleInterface = null;
	private Context mContext = null;

	public GeoTools(Context context, Handler handler) {
		this.mContext = context;
		LocModuleInterface loc = getLocInstance(context);
		loc.setHandler(handler);
	}

	private LocModuleInterface getLocInstance(Context context) {
		LocModuleInterface.bDebug = false;

		if (null == mLocModuleInterface)
			mLocModuleInterface = new LocModuleInterface(context);

		return mLocModuleInterface;
	}

	public void StartGeo(boolean bIsAssisted) {
		getLocInstance(mContext).StartPos(bIsAssisted);
	}

	public void StopGeo() {
		getLocInstance(mContext).StopPos();
	}
}
