/*
 * Stand-in for the map engine's native OpenGL renderer bindings (M3DEngine). It draws nothing and
 * has no map data (no mesh requests, no labels). It keeps the view it is given (centre, zoom,
 * viewport) and projects between map coordinates and pixels the way MapProjection does without
 * rotation; it keeps the objects and tile layers added to it. Positions are packed as
 * x << 16 | y & 0xFFFF, each clamped to a short.
 */
package com.evleria.m3d;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.HashSet;

public class M3DEngine {
	private static int s_iLoadStat;
	private static int s_iWidth, s_iHeight;
	private static int s_iCenterX, s_iCenterY;
	private static int s_iZoom = 1;
	private static int s_iNextLayer = 1;
	private static HashMap<Integer, int[][]> s_Objs = new HashMap<Integer, int[][]>();
	private static HashMap<Integer, Bitmap> s_TilesLayers = new HashMap<Integer, Bitmap>();
	private static HashSet<Integer> s_Res = new HashSet<Integer>();

	public static int getVersion() {
		return 0;
	}

	public static void load(String dir) {
		s_iLoadStat = 1;
	}

	public static int getLoadStat() {
		return s_iLoadStat;
	}

	public static void resize(int w, int h, int fov, float near, float far) {
		s_iWidth = w;
		s_iHeight = h;
	}

	public static int render(int view, float ex, float ey, float ez, float lx, float ly, float lz) {
		return 0;
	}

	public static void scale(float x, float y, float z) {
	}

	public static void glmEnable(int opt) {
	}

	public static void glmDisable(int opt) {
	}

	public static void setShowTiles(int show) {
	}

	public static void setNightMode(int night) {
	}

	public static void setCenter(int lon, int lat) {
		s_iCenterX = lon;
		s_iCenterY = lat;
	}

	public static void setzoomval(int zoom) {
		s_iZoom = zoom;
	}

	public static int getZoomValue() {
		return s_iZoom;
	}

	public static void rotate(int angle) {
	}

	public static void closeRotate() {
	}

	private static int pack(double x, double y) {
		return (clamp(x) << 16) | (clamp(y) & 0xFFFF);
	}

	private static int clamp(double v) {
		return (int) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, v));
	}

	/** GL coordinates are pixels from the view centre, y up. */
	public static int lonlatToGL(int lon, int lat, int z) {
		return pack((lon - s_iCenterX) / (s_iZoom * 5.0), (lat - s_iCenterY) / (s_iZoom * 4.0));
	}

	public static int glToPixel(int x, int y, int z) {
		return pack(s_iWidth / 2 + x, s_iHeight / 2 - y);
	}

	public static int lonlatToPixel(int lon, int lat, int z) {
		int gl = lonlatToGL(lon, lat, z);
		return glToPixel(gl >> 16, (short) gl, 0);
	}

	public static int pixelToLonLat(int x, int y, int[] lonlat) {
		lonlat[0] = s_iCenterX + (x - s_iWidth / 2) * s_iZoom * 5;
		lonlat[1] = s_iCenterY - (y - s_iHeight / 2) * s_iZoom * 4;
		return 1;
	}

	/** env: min lon, min lat, max lon, max lat of the view; 0 while the view has no size. */
	public static int getScrEnvelope(int[] env) {
		if (s_iWidth == 0 || s_iHeight == 0)
			return 0;
		int[] lonlat = new int[2];
		pixelToLonLat(0, s_iHeight, lonlat);
		env[0] = lonlat[0];
		env[1] = lonlat[1];
		pixelToLonLat(s_iWidth, 0, lonlat);
		env[2] = lonlat[0];
		env[3] = lonlat[1];
		return 1;
	}

	public static synchronized void addPline(int[] x, int[] y, short[] z, String disc, int type, int id,
			int colored, int mcolor, int mwidth, int bcolor, int bwidth) {
		s_Objs.put(id, new int[][] { x, y });
	}

	public static synchronized void removeObj(int id) {
		s_Objs.remove(id);
	}

	public static synchronized void removeAllObjs() {
		s_Objs.clear();
	}

	public static synchronized int addTilesLayer(int type, int opt) {
		s_TilesLayers.put(s_iNextLayer, null);
		return s_iNextLayer++;
	}

	public static synchronized void setTilesLayerMap(int layerid, Bitmap buffer, int w, int h) {
		s_TilesLayers.put(layerid, buffer);
	}

	public static synchronized void removeTilesLayer(int layerid) {
		s_TilesLayers.remove(layerid);
	}

	public static void resetTilesLayer(int layerid) {
	}

	public static void setTilesLayerVisibility(int layerid, int visible) {
	}

	/** Nothing is drawn, so no tile is ever waiting. */
	public static int getToDrawTile(int layerid, int[] tile) {
		return 0;
	}

	public static void updateTilesLayerMap(int layerid, int x, int y, int zoom, int opt) {
	}

	public static synchronized void setRes(int slot, Bitmap bmp) {
		s_Res.add(slot);
	}

	public static synchronized int getResStat(int slot) {
		return s_Res.contains(slot) ? 1 : 0;
	}

	public static byte[] getRequestData() {
		return null;
	}

	public static int getMeshStat(int layerid, int minlon, int minlat, int maxlon, int maxlat) {
		return 0;
	}

	public static void putLayerData(int layerid, int meshid, int level, byte[] data, int offset, int size,
			boolean cache, boolean sync) {
	}

	public static void syncAllData() {
	}

	public static byte[] getLabelData() {
		return null;
	}

	public static void reloadLayerConf() {
	}

	public static void reloadZoomConf() {
	}

	public static void reloadThemeData() {
	}
}
