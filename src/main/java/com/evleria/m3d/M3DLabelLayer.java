/*
 * Keeps the latest label data from the engine and draws it over the map with collision avoidance.
 * onRender pulls a new data block on each render and rebuilds the lists; onDraw lays the labels
 * out and paints them; the hit-test methods read the same lists. All of these are synchronized on
 * the layer, so a rebuild never interleaves with drawing or lookup. Point labels are recreated for
 * each block, while road labels persist by name.
 */
package com.evleria.m3d;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;

import com.evleria.maplet.MapEnvelope;
import com.evleria.maplet.mapex.MapPlineEx;
import com.evleria.maplet.mapex.MapPointEx;
import com.evleria.maplet.tools.ByteBuffer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * 地图标注层: 点标注和道路名标注, 每帧按优先级避让后绘制在地图上。
 * 标注数据由引擎在渲染时给出(M3DEngine.getLabelData), 格式为:
 * 点数 int, 每点 MapPointEx 记录 + 显示控制 short + 字号 byte + 颜色 int;
 * 线数 int, 每线 MapPlineEx 记录 + 字号 byte + 描边色 int + 文字色 int
 */
public class M3DLabelLayer implements M3DSurface.M3DLayer {
	private M3DSurface m_Surface;
	private M3DIcons m_Icons;
	private List<M3DPointLabel> m_PointLabels = new ArrayList<M3DPointLabel>();
	// 同名道路的多段折线合并到一个标注
	private HashMap<String, M3DPlineLabel> m_PlineLabels = new HashMap<String, M3DPlineLabel>();
	private List<LabelRect> m_Rects = new ArrayList<LabelRect>();

	public M3DLabelLayer(Context context, M3DSurface surface, M3DIcons icons) {
		m_Surface = surface;
		m_Icons = icons;
	}

	private synchronized void setLabelData(byte[] data) {
		ByteBuffer buf = ByteBuffer.wrap(data);
		// The old point labels are recycled before the list is cleared, because every block
		// replaces them entirely.
		for (M3DPointLabel label : m_PointLabels)
			label.recycle();
		m_PointLabels.clear();
		int cnt = buf.getInt();
		for (int i = 0; i < cnt; i++) {
			MapPointEx p = new MapPointEx(buf);
			int ctrl = buf.getShort();
			int fontsize = buf.get();
			int color = buf.getInt();
			M3DPointLabel label = new M3DPointLabel(p.m_pName, (short) p.m_iConfType, ctrl, (short) p.m_ID,
					fontsize, m_Icons.getIcon(p.m_iConfType), color);
			label.setLonLat(p.m_pLonLatx, p.m_pLonLaty);
			m_PointLabels.add(label);
		}
		// The sort uses M3DPointLabel's own ordering, which fixes the order in which onDraw places
		// the labels.
		Collections.sort(m_PointLabels);

		// Road labels are kept by name and only reset, so a road missing from this block keeps its
		// map entry but gets no new points.
		for (M3DPlineLabel label : m_PlineLabels.values())
			label.reset();
		cnt = buf.getInt();
		for (int i = 0; i < cnt; i++) {
			MapPlineEx pl = new MapPlineEx(buf);
			int fontsize = buf.get();
			int bgcolor = buf.getInt();
			int color = buf.getInt();
			// The first record for a name fixes its font size and colours; later records only
			// append points.
			M3DPlineLabel label = m_PlineLabels.get(pl.m_pName);
			if (label == null) {
				// Only the RGB channels of bgcolor are passed; color is passed whole.
				label = new M3DPlineLabel(pl.m_pName, fontsize, Color.red(bgcolor), Color.green(bgcolor),
						Color.blue(bgcolor), color);
				m_PlineLabels.put(pl.m_pName, label);
			}
			label.addLonLats(pl.m_pLonLatx, pl.m_pLonLaty);
		}
	}

	/**
	 * 先登记固定图标, 再按优先级放置并绘制点标注, 最后放置道路名
	 */
	public synchronized void onDraw(Canvas canvas) {
		int ww = m_Surface.getWidth();
		int wh = m_Surface.getHeight();
		// The low 16 bits of glToPixel's packed result are read as a signed short, floored at 0,
		// and passed to every label as miny.
		int miny = Math.max(0, (short) (M3DEngine.glToPixel(0, wh * 2, 0) & 0xFFFF));
		m_Rects.clear();
		// All icon rects go into m_Rects before any text is placed, so text never covers a later
		// label's icon; the same list then makes road names avoid point labels.
		for (M3DPointLabel label : m_PointLabels)
			label.registIconPos(ww, wh, miny, m_Rects);
		for (M3DPointLabel label : m_PointLabels) {
			label.resetPos(ww, wh, miny, m_Rects);
			label.onDraw(canvas, ww, wh, miny);
		}
		int zoom = M3DEngine.getZoomValue();
		for (M3DPlineLabel label : m_PlineLabels.values()) {
			label.buildLonLat();
			label.buildLabelCoordinate(zoom, ww, wh, miny, m_Rects);
			label.onDraw(canvas, ww, wh, miny);
		}
	}

	/**
	 * 样式或数据改变时丢弃全部标注, 由引擎重新给出
	 */
	public synchronized void reset() {
		for (M3DPointLabel label : m_PointLabels)
			label.recycle();
		for (M3DPlineLabel label : m_PlineLabels.values())
			label.recycle();
		m_PointLabels.clear();
		m_PlineLabels.clear();
	}

	public void finalize() {
		reset();
	}

	/**
	 * 与用户点相同的查找范围
	 */
	public synchronized List<MapPointEx> getPointList(int lon, int lat) {
		int zoom = M3DEngine.getZoomValue();
		MapEnvelope env = new MapEnvelope();
		// The box reaches zoom*80 either side in lon and zoom*64 in lat; zoom 10 gives ±800 by
		// ±640.
		env.m_iStartLon = lon - zoom * 16 * 5;
		env.m_iEndLon = lon + zoom * 16 * 5;
		env.m_iStartLat = lat - zoom * 16 * 4;
		env.m_iEndLat = lat + zoom * 16 * 4;
		List<MapPointEx> res = new ArrayList<MapPointEx>();
		for (M3DPointLabel label : m_PointLabels) {
			if (env.include(label.lon, label.lat))
				res.add(label.getPoint());
		}
		return res;
	}

	/**
	 * 触摸范围包含 (x, y) 的已绘制标注中离触点最近的一个, 没有则为 null
	 */
	public synchronized MapPointEx getPointAtLocation(int x, int y) {
		M3DPointLabel res = null;
		int closest = Integer.MAX_VALUE;
		for (M3DPointLabel label : m_PointLabels) {
			if (!label.drawn() || !label.getTouchableBounds().contains(x, y))
				continue;
			int dx = x - label.drawnX(), dy = y - label.drawnY();
			// Compares squared distances; the strict less-than keeps the first label on a tie.
			if (dx * dx + dy * dy < closest) {
				closest = dx * dx + dy * dy;
				res = label;
			}
		}
		return res == null ? null : res.getPoint();
	}

	public void beforeRender(GL10 gl) {
	}

	public void onRender(GL10 gl, int renderstat) {
		byte[] data = M3DEngine.getLabelData();
		// A null block keeps the previous labels.
		if (data != null)
			setLabelData(data);
	}

	public void onRenderReady(GL10 gl) {
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
	}

	public void onRemoveFromSurface() {
	}
}
