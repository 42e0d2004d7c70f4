/*
 * Layout params for a map child, holding either a geographic anchor with a pixel offset or a fixed
 * screen position.
 */
package com.evleria.maplet.mapex;

import android.view.ViewGroup;

import com.evleria.maplet.MapCoordinate;

/**
 * 地图上子视图的布局参数: mode 0 时以经纬度 point 加像素偏移 x, y 定位, 否则 x, y 为屏幕坐标;
 * alignment 为 Gravity 对齐方式
 */
public class MapLayoutParams extends ViewGroup.LayoutParams {
	public int mode;
	public MapCoordinate point;
	public int x;
	public int y;
	public int alignment;

	public MapLayoutParams(int width, int height, int x, int y, int alignment) {
		super(width, height);
		this.mode = 1;
		this.x = x;
		this.y = y;
		this.alignment = alignment;
	}

	public MapLayoutParams(int width, int height, MapCoordinate point, int x, int y, int alignment) {
		// The constructor delegates first and then sets mode to 0, overwriting the 1 that the
		// screen constructor set.
		this(width, height, x, y, alignment);
		this.mode = 0;
		this.point = point;
	}
}
