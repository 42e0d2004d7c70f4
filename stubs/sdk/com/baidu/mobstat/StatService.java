/*
 * Stand-in for the Baidu mobile statistics SDK (com.baidu.mobstat.StatService), which can't be had here:
 * only the members the app calls; it records and sends nothing.
 */
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

	public static void onEvent(Context context, String eventId, String label) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
