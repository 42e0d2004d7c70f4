/*
 * Draws every overlay in list order through the timed draw; |= is used instead of ||, so every
 * overlay still draws after one has asked for another frame.
 */
package com.evleria.maplet;

import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.List;

/**
 * 覆盖物列表, 按列表顺序绘制
 */
public class OverlayBundle {
	private List<Overlay> m_Overlays = new ArrayList<Overlay>();

	public List<Overlay> getOverlays() {
		return m_Overlays;
	}

	public boolean draw(Canvas canvas, HelloMap mapview, long when) {
		boolean more = false;
		for (Overlay overlay : m_Overlays) {
			more |= overlay.draw(canvas, mapview, false, when);
		}
		return more;
	}
}
