/*
 * Fixed-point trig scaled by 1024 and rounded, e.g. getSinByDgr(30) gives 512 and getCosByArc(0)
 * gives 1024.
 */
package com.evleria.maplet.tools;

/**
 * 以 1024 为基准的定点正弦余弦
 */
public class MathToolSet {
	public static int getSinByArc(double arc) {
		return (int) Math.round(Math.sin(arc) * 1024);
	}

	public static int getCosByArc(double arc) {
		return (int) Math.round(Math.cos(arc) * 1024);
	}

	public static int getSinByDgr(int degree) {
		return getSinByArc(Math.toRadians(degree));
	}
}
