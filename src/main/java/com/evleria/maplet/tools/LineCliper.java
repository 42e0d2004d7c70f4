/*
 * Clips an AEELine to an inclusive integer rectangle. It repeatedly moves an outside endpoint onto
 * the edge it crosses until both region codes are zero or share a side.
 */
package com.evleria.maplet.tools;

/**
 * 把线段剪切到矩形 [minx, maxx] x [miny, maxy] 内(Cohen-Sutherland)
 */
public class LineCliper {
	private static final int LEFT = 1, RIGHT = 2, BELOW = 4, ABOVE = 8;

	private int m_iMinX;
	private int m_iMaxX;
	private int m_iMinY;
	private int m_iMaxY;

	public LineCliper(int minx, int maxx, int miny, int maxy) {
		m_iMinX = minx;
		m_iMaxX = maxx;
		m_iMinY = miny;
		m_iMaxY = maxy;
	}

	/**
	 * Builds a 4-bit region code; x and y each set at most one bit, and 0 means inside or on the
	 * border.
	 */
	private int code(long x, long y) {
		int c = 0;
		if (x < m_iMinX)
			c |= LEFT;
		else if (x > m_iMaxX)
			c |= RIGHT;
		if (y < m_iMinY)
			c |= BELOW;
		else if (y > m_iMaxY)
			c |= ABOVE;
		return c;
	}

	/**
	 * 端点就地移到矩形边界上(边界算在矩形内); 线段完全在矩形外时返回 false, 线段不变。
	 * 经纬度差的乘积会超出 int, 所以用 long 计算。
	 */
	public boolean ClipLine(AEELine line) {
		long sx = line.sx, sy = line.sy, ex = line.ex, ey = line.ey;
		int c1 = code(sx, sy), c2 = code(ex, ey);

		while ((c1 | c2) != 0) {
			if ((c1 & c2) != 0)
				return false;

			// Moves whichever endpoint is outside; the edge is picked in the order ABOVE, BELOW,
			// RIGHT, LEFT.
			int c = (c1 != 0) ? c1 : c2;
			long x, y;
			if ((c & ABOVE) != 0) {
				y = m_iMaxY;
				x = sx + (ex - sx) * (y - sy) / (ey - sy);
			} else if ((c & BELOW) != 0) {
				y = m_iMinY;
				x = sx + (ex - sx) * (y - sy) / (ey - sy);
			} else if ((c & RIGHT) != 0) {
				x = m_iMaxX;
				y = sy + (ey - sy) * (x - sx) / (ex - sx);
			} else {
				// Example: rect [0,10]², segment (-5,5)→(5,5); the start is LEFT, so it moves to
				// x=0, y=5 and the result is (0,5)→(5,5).
				x = m_iMinX;
				y = sy + (ey - sy) * (x - sx) / (ex - sx);
			}

			if (c == c1) {
				sx = x;
				sy = y;
				c1 = code(sx, sy);
			} else {
				ex = x;
				ey = y;
				c2 = code(ex, ey);
			}
		}

		line.sx = (int) sx;
		line.sy = (int) sy;
		line.ex = (int) ex;
		line.ey = (int) ey;
		return true;
	}
}
