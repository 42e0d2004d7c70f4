package com.evleria.maplet.trafinfo;

import android.graphics.Bitmap;

import java.util.HashMap;

/**
 * Stand-in for the native traffic-information bindings (TrafInfoServer3). It keeps the link states
 * it is given and draws no traffic image.
 */
public class TrafInfoServer3
{
	private static HashMap<Long, Integer> s_Links = new HashMap<Long, Integer>();

	public static synchronized void clean()
	{
		s_Links.clear();
	}

	public static void loadData(byte[] path, int length)
	{
	}

	public static void updateTrafInfo()
	{
	}

	public static synchronized void putdata(int meshid, int linkid, int dir, int stat)
	{
		s_Links.put(((long) meshid << 32) | (linkid & 0xFFFFFFFFL), stat);
	}

	public static int getTrafImage(int sizew, int sizeh, int cenlon, int cenlat, int zoom, int angle, Bitmap res)
	{
		return 0;
	}
}
