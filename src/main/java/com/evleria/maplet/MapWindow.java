/*
 * Plain holder of a window's origin, size and focus point, all as ints.
 */
package com.evleria.maplet;

/**
 * 屏幕上的地图窗口与焦点(像素)
 */
public class MapWindow {
	public int m_iStartX;
	public int m_iStartY;
	public int m_iWindowWidth;
	public int m_iWindowHeight;
	public int m_iFocusX;
	public int m_iFocusY;
}
