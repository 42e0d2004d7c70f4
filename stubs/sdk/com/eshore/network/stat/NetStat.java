/*
 * Stand-in for the eshore network statistics SDK (com.eshore.network.stat.NetStat), which can't be had here:
 * only the members the app calls; it records and sends nothing.
 */
package com.eshore.network.stat;

import android.content.Context;

public class NetStat {

	public static void init(Context context, short productId, int channel) {
	}

	public static void onError(Context context) {
	}

	public static void onResumePage() {
	}

	public static void onPausePage(String pageName) {
	}
}
