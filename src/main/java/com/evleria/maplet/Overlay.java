/*
 * Base for drawable map layers. Subclasses implement the three-argument draw and may override the
 * priority, or the timed draw to ask for further frames.
 */
package com.evleria.maplet;

import android.graphics.Canvas;

/**
 * 地图上的覆盖物, 按优先级由低到高绘制
 */
public abstract class Overlay {
	public enum PriorityLevel {
		LOW, NORMAL, HIGH
	}

	public PriorityLevel getPriorityLevel() {
		return PriorityLevel.NORMAL;
	}

	public abstract void draw(Canvas canvas, HelloMap mapview, boolean revise);

	/**
	 * 返回 true 表示还需要再绘制一帧
	 */
	public boolean draw(Canvas canvas, HelloMap mapview, boolean revise, long when) {
		draw(canvas, mapview, revise);
		return false;
	}
}
