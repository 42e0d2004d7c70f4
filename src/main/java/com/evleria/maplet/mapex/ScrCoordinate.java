/*
 * Screen point in pixels held as shorts, so each axis stays within -32768 to 32767.
 */
package com.evleria.maplet.mapex;

/**
 * 屏幕坐标(像素)
 */
public class ScrCoordinate {
	public short x;
	public short y;
}
