/*
 * One method that maps a screen pixel to a map coordinate.
 */
package com.evleria.maplet.mapex;

import com.evleria.maplet.MapCoordinate;

/**
 * 屏幕坐标与地理坐标的换算
 */
public interface Projection {
	public MapCoordinate fromPixels(int x, int y);
}
