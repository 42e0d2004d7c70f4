/*
 * Holds the camera tilt and eye position for the 3D view, and notifies registered listeners only
 * when the tilt actually changes.
 */
package com.evleria.m3d;

import java.util.ArrayList;
import java.util.List;

/**
 * 3D 相机: 俯仰角 90 为正上方俯视(2D), 角度越小越倾斜; 视点 (ex, ey, ez) 看向地图中心 (lx, ly, lz)
 */
public class M3DController {
	public interface AngleListener {
		public void onAngleChanged(int angle);
	}

	public float ex, ey, ez;
	public float lx, ly, lz;

	private int m_iAngle = 90;
	private int m_iLowLimit = 0;
	private float m_fDistance = 1;
	private List<AngleListener> m_Listeners = new ArrayList<AngleListener>();

	public float getAngle() {
		return m_iAngle;
	}

	/**
	 * 角度限制在 [下限, 90] 内
	 */
	public void setAngle(int angle) {
		// The angle is clamped before the compare, so setting 95 while already at 90 fires no
		// listener.
		angle = Math.max(m_iLowLimit, Math.min(90, angle));
		if (angle == m_iAngle)
			return;
		m_iAngle = angle;
		updateEye();
		for (AngleListener lis : m_Listeners) {
			lis.onAngleChanged(angle);
		}
	}

	public void setDAngleLowLimit(int limit) {
		m_iLowLimit = limit;
		// A limit higher than the current angle re-clamps that angle.
		if (m_iAngle < limit)
			setAngle(limit);
	}

	public void registerAngleListener(AngleListener lis) {
		if (!m_Listeners.contains(lis))
			m_Listeners.add(lis);
	}

	/**
	 * 视距使 30 度视角正好看到整个视图高度
	 */
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		// h/2 is integer division; h = 800 gives 400 / tan(15°) ≈ 1493.
		m_fDistance = (float) (h / 2 / Math.tan(Math.toRadians(15)));
		updateEye();
	}

	private void updateEye() {
		double a = Math.toRadians(m_iAngle);
		// Only ey and ez move; at 90 the eye sits straight above the center at height m_fDistance.
		ey = (float) (-m_fDistance * Math.cos(a));
		ez = (float) (m_fDistance * Math.sin(a));
	}
}
