/*
 * Mutable integer x, y pair; the no-argument form leaves both at zero.
 */
package com.evleria.maplet;

/**
 * 地图坐标: 经纬度乘以 3600000 (1/1000 秒)
 */
public class MapCoordinate {
	public int x;
	public int y;

	public MapCoordinate() {
	}

	public MapCoordinate(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
