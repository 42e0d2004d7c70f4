/*
 * Stand-in for the native traffic-information bindings (TrafInfoServer3). It keeps nothing and
 * draws no traffic image.
 */
package com.evleria.maplet.trafinfo;

import android.graphics.Bitmap;

public class TrafInfoServer3 {
	public static void clean() {
	}

	public static void loadData(byte[] path, int length) {
	}

	public static void updateTrafInfo() {
	}

	public static void putdata(int meshid, int linkid, int dir, int stat) {
	}

	public static int getTrafImage(int sizew, int sizeh, int cenlon, int cenlat, int zoom, int angle, Bitmap res) {
		return 0;
	}
}
