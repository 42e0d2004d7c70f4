/*
 * Turns touch input on the GL map into MapController calls and POI tap callbacks. Pinch events go
 * to the ScaleGestureDetector and all others to the GestureDetector; scroll and scale each request
 * a new frame. m_MapCtrl, m_Proj, usrPointLayer and labelContext are not assigned in this class
 * and must be set before touches arrive.
 */
package com.evleria.m3d;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.evleria.maplet.HelloMap;
import com.evleria.maplet.OverlayBundle;
import com.evleria.maplet.mapex.MapController;
import com.evleria.maplet.mapex.MapPointEx;
import com.evleria.maplet.mapex.Projection;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图的 GL 视图: 拖动平移, 滑动惯性移动, 双指缩放, 双击放大, 点击标注通知 POITapedListener
 */
public class M3DGLSurface extends GLSurfaceView {
	protected HelloMap mapView;
	protected M3DController m_3DCtrl;
	protected MapController m_MapCtrl;
	protected Projection m_Proj;
	protected M3DLabelLayer labelContext;
	protected M3DUsrIcon usrPointLayer;
	protected OverlayBundle overlayBundle;
	protected List<M3DSurface.POITapedListener> POITapedListenerList = new ArrayList<M3DSurface.POITapedListener>();

	private GestureDetector m_Gesture;
	private ScaleGestureDetector m_Scale;

	public M3DGLSurface(Context context) {
		super(context);
		m_Gesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true on down is what lets GestureDetector deliver the later scroll,
				// fling and tap events.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				m_MapCtrl.scrollBy((int) dx, (int) dy);
				requestRender();
				return true;
			}

			// The fling target pixel is the center minus a quarter of the velocity; with width 480
			// and vx 800 that gives x 40.
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				// 按速度的四分之一秒继续移动
				m_MapCtrl.decelerateAnimateTo(m_Proj.fromPixels(getWidth() / 2 - (int) (vx / 4),
						getHeight() / 2 - (int) (vy / 4)));
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				m_MapCtrl.zoomIn(m_Proj.fromPixels((int) e.getX(), (int) e.getY()));
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				int x = (int) e.getX(), y = (int) e.getY();
				// User points are tested before map labels, so a user point wins when both
				// overlap.
				MapPointEx point = usrPointLayer.getPointAtLocation(x, y);
				if (point == null)
					point = labelContext.getPointAtLocation(x, y);
				// Returns false when nothing was hit, so the tap is not reported as consumed.
				if (point == null)
					return false;
				for (M3DSurface.POITapedListener lis : POITapedListenerList)
					lis.onPOITaped(point);
				return true;
			}
		});
		m_Scale = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				m_MapCtrl.scaleBy(detector.getScaleFactor());
				requestRender();
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		m_Scale.onTouchEvent(event);
		// The gesture detector is skipped during a pinch, so a two-finger move does not also
		// scroll the map.
		if (!m_Scale.isInProgress())
			m_Gesture.onTouchEvent(event);
		return true;
	}
}
