/*
 * Axis-aligned rectangle with short fields, used for label collision tests and changed in place by
 * translate and extendToInc.
 */
package com.evleria.m3d;

import java.util.List;

/**
 * 标注在屏幕上占用的矩形, 用于避让
 */
public class LabelRect {
	public short minx;
	public short miny;
	public short maxx;
	public short maxy;

	public LabelRect() {
	}

	public LabelRect(LabelRect other) {
		copy(other);
	}

	public void copy(LabelRect other) {
		minx = other.minx;
		miny = other.miny;
		maxx = other.maxx;
		maxy = other.maxy;
	}

	public void translate(int dx, int dy) {
		minx += dx;
		maxx += dx;
		miny += dy;
		maxy += dy;
	}

	/**
	 * res 为本矩形平移 (dx, dy) 后的结果, 本矩形不变
	 */
	public void getTranslate(LabelRect res, int dx, int dy) {
		res.copy(this);
		res.translate(dx, dy);
	}

	/**
	 * 扩大到包含给出的矩形
	 */
	public void extendToInc(int x1, int y1, int x2, int y2) {
		// The rectangle only grows; a default rect has all fields at 0, so growing one keeps the
		// origin inside it.
		minx = (short) Math.min(minx, x1);
		miny = (short) Math.min(miny, y1);
		maxx = (short) Math.max(maxx, x2);
		maxy = (short) Math.max(maxy, y2);
	}

	/**
	 * 只接触边界不算重叠
	 */
	public boolean intersect(LabelRect other) {
		// The comparisons are strict, so x ranges [0,10] and [10,20] share only an edge and return
		// false.
		return minx < other.maxx && other.minx < maxx && miny < other.maxy && other.miny < maxy;
	}

	public boolean intersect(List<LabelRect> rects) {
		// The loop stops at the first hit; an empty list returns false.
		for (LabelRect r : rects) {
			if (intersect(r))
				return true;
		}
		return false;
	}
}
