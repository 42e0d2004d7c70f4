/*
 * Mutable segment with int endpoints; LineCliper edits it in place.
 */
package com.evleria.maplet.tools;

/**
 * 线段: 起点 (sx, sy), 终点 (ex, ey)
 */
public class AEELine {
	public int sx;
	public int sy;
	public int ex;
	public int ey;
}
