/*
 * Builds the map's overlay controls (tilt panel, my-location panel, compass and a one-line
 * bubble), adds them to the MapView, and drives them from message codes posted to its Handler. The
 * Handler runs on the looper of the thread that constructs the manager, so other threads post
 * codes instead of touching views. The current POI lives in the MainInfo singleton: ShowMyPos
 * writes a POI there, and setBubbleSrc redraws the bubble from it. onDestory undoes the view
 * additions and must be the last call.
 */
package com.evleria.base.map.panels;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evleria.MainInfo;
import com.evleria.base.map.MapData;
import com.evleria.base.map.MapView;
import com.evleria.maplet.HelloMap;
import com.evleria.maplet.MapCoordinate;
import com.evleria.pubobj.PoiBase;

/**
 * 地图面板管理: 2D/3D 切换、指南针、我的位置按钮和气泡。
 * 消息: 1 俯仰角改变, 3 地图复位, 6 显示我的位置, 7 新的定位结果, 9 显示当前 POI
 */
public class MapPanelManager {

	private static final String MY_POS = "我的位置";

	private Activity m_Activity;
	private MapView m_MapView;
	private MapPanelAngle m_PanelAngle;
	private MapPanelGpsPosition m_PanelPos;
	private MapDirectionLayer m_Compass;
	private MapPanelBubble_SingleLine m_Bubble;

	/**
	 * new Handler() binds to the constructing thread's looper, and every case touches views, so
	 * that thread must be the UI thread.
	 */
	private Handler m_Handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				m_PanelAngle.Reset();
				ResetCompass();
				break;
			case 3:
				m_Bubble.HidePanel();
				break;
			case 6:
				ShowMyPos();
				break;
			case 7:
				// 气泡正显示我的位置时随定位更新
				PoiBase poi = MainInfo.GetInstance().getPoi();
				// The name prefix is how a POI written by ShowMyPos is recognised, so a fix does
				// not replace a different POI shown in the bubble.
				if (poi != null && poi.name != null && poi.name.startsWith(MY_POS)) {
					ShowMyPos();
				}
				break;
			case 9:
				setBubbleSrc();
				break;
			}
		}
	};

	public MapPanelManager(Context context, MapView view) {
		m_Activity = (Activity) context;
		m_MapView = view;

		m_PanelAngle = new MapPanelAngle(context);
		m_PanelAngle.setOnClickListener(context);
		m_PanelPos = new MapPanelGpsPosition(context);
		m_PanelPos.setOnClickListener(context);
		m_Compass = new MapDirectionLayer(context);
		m_Bubble = new MapPanelBubble_SingleLine(context);

		// 面板自己按 gravity 摆放按钮, 所以铺满地图
		view.addView(m_PanelAngle, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		view.addView(m_PanelPos, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		view.addView(m_Compass, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));
		// newConfig is never read, so passing null just runs the first SetPos layout of both
		// panels.
		onConfigurationChanged(null);
	}

	public Handler GetHandler() {
		return m_Handler;
	}

	public void SetModeMain() {
		m_PanelAngle.ShowPanel(m_Activity);
		m_PanelPos.ShowPanel();
		ResetCompass();
	}

	public void SetModeMyPos() {
		m_PanelPos.ShowPanel();
	}

	/**
	 * 气泡显示当前 POI(没有 POI 时为地图中心), 无内容时隐藏
	 */
	public void setBubbleSrc() {
		if (m_Bubble.ReSet(true)) {
			m_Bubble.ShowPanel();
		} else {
			m_Bubble.HidePanel();
		}
	}

	private void ShowMyPos() {
		MapData data = MainInfo.GetInstance().GetMapData();
		MapCoordinate pos = data.GetCurPos();
		if (pos != null) {
			// The accuracy is truncated, so 12.7 gives 我的位置(精度:12米); without a fix nothing
			// changes.
			MainInfo.GetInstance().setPoiBase(new PoiBase(MY_POS + "(精度:" + (int) data.GetPosAccuracy() + "米)",
					null, pos.x, pos.y));
			setBubbleSrc();
		}
	}

	/**
	 * 地图倾斜或旋转时显示指南针
	 */
	private void ResetCompass() {
		HelloMap map = MainInfo.GetInstance().GetMap();
		// The float compare is exact: the compass is hidden only when the tilt is exactly 90 and
		// the rotation is 0.
		m_Compass.setVisability(90f != map.getController().getDAngle() || 0 != map.getRotateAngle());
		m_Compass.invalidate();
	}

	public void onConfigurationChanged(Configuration newConfig) {
		m_PanelAngle.SetPos();
		m_PanelPos.SetPos();
	}

	public void onDestory() {
		// Queued messages are dropped first so that no late handler case touches panels that are
		// about to be detached.
		m_Handler.removeCallbacksAndMessages(null);
		m_Bubble.HidePanel();
		m_MapView.removeView(m_PanelAngle);
		m_MapView.removeView(m_PanelPos);
		m_MapView.removeView(m_Compass);
	}
}
