/*
 * Converts between integer geographic coordinates and screen pixels around a focus point. Each
 * pixel spans the zoom value times 5 geographic units in x and times 4 in y. When the rotator is
 * on, the offsets are also rotated by its sine and cosine, which are scaled by 1024 and divided
 * back by 1024 or shifted right by 10. The window, focus, rotator and zoomer are kept as
 * references, so changes made to them elsewhere take effect on the next call. getMapEnvelope
 * returns the geographic rectangle that covers the window.
 */
package com.evleria.maplet.mapex;

import com.evleria.maplet.MapCoordinate;
import com.evleria.maplet.MapEnvelope;
import com.evleria.maplet.MapWindow;

/**
 *  处理坐标投影通用类
 */
public class MapProjection implements Projection
{	// 经度方向上的factor
	public final static int MAPCOORFACTORX = 5;	// 纬度方向上的factor
	public final static int MAPCOORFACTORY = 4;	// 最大经度
	/**
	 * toPixels uses MAXLON to wrap longitude differences that fall outside plus or minus MAXLON.
	 */
	public static final int MAXLON = 648000000;
   // 最大纬度
	public static final int MAXLAT = 324000000;

	private MapWindow m_MapWindow;

	private MapCoordinate m_Focus;

	private MapRotator m_Rotator;
	
	private MapZoomer  m_Zoomer;
	
	/**
	 * 重载的构造函数
	 * @param win 屏幕窗口
	 * @param focus 地图焦点
	 * @param rotator 地图旋转器
	 * @param zoomer 地图制定比例尺
	 */
	public MapProjection(MapWindow win, MapCoordinate focus,
         MapRotator rotator, MapZoomer zoomer)
	{
		m_MapWindow = win;

		m_Focus = focus;

		m_Rotator = rotator;

		m_Zoomer = zoomer;

	}
	
	/**
	 * 根据屏幕坐标与比例尺，换算实际位置
	 * @param x 屏幕上x坐标
	 * @param y 屏幕上y坐标
	 * @param zoom　比例尺，反映地图缩放
	 * @param lonlat　地理坐标
	 */
	void fromPixels(int x, int y, int zoom, MapCoordinate lonlat)
	{
		if (!(m_Rotator.getRotateStat()))
		{
			// Screen y grows downward while latitude grows upward, hence the subtraction. For
			// example, with focus x 1000, focus pixel 100, x 110 and zoom 2, the result is 1000 +
			// 10 * 10 = 1100.
			lonlat.x = m_Focus.x + (x - m_MapWindow.m_iFocusX) * (zoom * MAPCOORFACTORX);

			lonlat.y = m_Focus.y - (y - m_MapWindow.m_iFocusY) * (zoom * MAPCOORFACTORY);

		}
		else
		{
			// Below 1024, the rotated offset is multiplied by zoom before the shift. From 1024
			// upward, it is divided by 1024 first, which keeps the intermediate product smaller
			// but truncates the rotated offset before scaling.
			if (m_Zoomer.getZoomVal() < 1024)
			{
				// These offsets run from the point to the focus, the opposite sign of the
				// unrotated branch, so x subtracts and y adds.
				int scrdx = m_MapWindow.m_iFocusX - x, scrdy = m_MapWindow.m_iFocusY
						- y;

				lonlat.x = m_Focus.x - ((m_Rotator.getCos() * scrdx - m_Rotator
								.getSin()
								* scrdy)
								* zoom * MAPCOORFACTORX >> 10);

				lonlat.y = m_Focus.y + ((m_Rotator.getSin() * scrdx + m_Rotator
								.getCos()
								* scrdy)
								* zoom * MAPCOORFACTORY >> 10);

			}
			else
			{
				int scrdx = m_MapWindow.m_iFocusX - x, scrdy = m_MapWindow.m_iFocusY
						- y;

				lonlat.x = m_Focus.x - (m_Rotator.getCos() * scrdx - m_Rotator
								.getSin()
								* scrdy)
								/ 1024 * zoom * MAPCOORFACTORX;

				lonlat.y = m_Focus.y + (m_Rotator.getSin() * scrdx + m_Rotator
								.getCos()
								* scrdy)
								/ 1024
								* zoom * MAPCOORFACTORY;

			}
		}
	}
	/**
	 * 根据屏幕坐标，换算实际位置
	 * @param x 屏幕上x坐标
	 * @param y 屏幕上y坐标
	 * @param lonlat　地理坐标
	 */
	public void fromPixels(int x, int y, MapCoordinate lonlat)
	{
		fromPixels(x, y, (int) m_Zoomer.getZoomVal(), lonlat);

	}
	/**
	 * 根据屏幕坐标，地图上的地理坐标
	 * @param x 屏幕上x坐标
	 * @param y 屏幕上y坐标
	 * @return 　地理坐标
	 */
	public MapCoordinate fromPixels(int x, int y)
	{
		MapCoordinate res = new MapCoordinate();

		fromPixels(x, y, res);

		return res;
	}
	/**
	 * 根据传入的经度和纬度，返回屏幕坐标
	 * @param lon 经度
	 * @param lat　纬度
	 * @param scr　屏幕坐标
	 */
	public void toPixels(int lon, int lat, ScrCoordinate scr)
	{
		// dlat has its sign reversed so that points south of the focus get a larger screen y.
		int dlon = lon - m_Focus.x, dlat = m_Focus.y - lat;

		// Example: with focus x 640000000 and lon -640000000, dlon is -1280000000, which is below
		// -648000000. Adding 1296000000 gives 16000000.
		if (dlon > MAXLON)
			dlon -= MAXLON * 2;
		else if (dlon < -MAXLON)
			dlon += MAXLON * 2;

		// The division is done in float and then truncated toward zero. For example, zoom 2 and
		// dlon 1000 give 1000 / 10 = 100 pixels.
		dlon = (int) ((float) dlon / (m_Zoomer.getZoomVal() * MAPCOORFACTORX));
		dlat = (int) ((float) dlat / (m_Zoomer.getZoomVal() * MAPCOORFACTORY));

		if (!(m_Rotator.getRotateStat()))
		{
			// The cast to short wraps results outside the short range.
			scr.x = (short) (m_MapWindow.m_iFocusX + dlon);
			scr.y = (short) (m_MapWindow.m_iFocusY + dlat);

		}
		else
		{
			scr.x = (short) (m_MapWindow.m_iFocusX + (m_Rotator.getCos() * dlon + m_Rotator
					.getSin()
					* dlat >> 10));

			scr.y = (short) (m_MapWindow.m_iFocusY - (m_Rotator.getSin() * dlon - m_Rotator
					.getCos()
					* dlat >> 10));

		}
	}

	public void toPixels(MapCoordinate lonlat, ScrCoordinate scr)
	{
		toPixels(lonlat.x, lonlat.y, scr);

	}
	/**
	 * 根据经度和纬度，返回屏幕坐标
	 * @param lon 经度
	 * @param lat　纬度
	 * @return 　屏幕坐标
	 */
   public ScrCoordinate toPixels(int lon, int lat)
	{

      ScrCoordinate res = new ScrCoordinate();
		toPixels(lon, lat, res);

		return res;
	}

	/**
	 * 获得地图的上下左右边界:以毫秒为坐标的单位，该矩形和无旋转时距离不同，该矩形表明整幅地图边界
	 * @return 地图边界
	 */
	public MapEnvelope getMapEnvelope()
	{
		MapWindow win;

		if (m_Rotator.getRotateStat())
		{
			// When rotated, the bounding box of the rotated window is used. rotateWindow leaves
			// the focus fields unset, so they are copied in here.
			win = m_Rotator.rotateWindow(m_MapWindow);
			win.m_iFocusX = m_MapWindow.m_iFocusX;
			win.m_iFocusY = m_MapWindow.m_iFocusY;
		}
		else
			win = m_MapWindow;

		MapEnvelope env = new MapEnvelope();

		// Each edge is the focus plus or minus the pixel distance from the focus to that window
		// edge, times zoom and the factor. Because screen y grows downward, the bottom edge gives
		// the start latitude.
		env.m_iStartLon = m_Focus.x - (win.m_iFocusX - win.m_iStartX)
				* (int) m_Zoomer.getZoomVal() * MAPCOORFACTORX;

		env.m_iEndLon = m_Focus.x + (win.m_iStartX + win.m_iWindowWidth - win.m_iFocusX)
				* (int) m_Zoomer.getZoomVal() * MAPCOORFACTORX;

		env.m_iStartLat = m_Focus.y -
				 (win.m_iStartY + win.m_iWindowHeight - win.m_iFocusY)
				* (int) m_Zoomer.getZoomVal() * MAPCOORFACTORY;

		env.m_iEndLat = m_Focus.y + (win.m_iFocusY - win.m_iStartY)
				* (int) m_Zoomer.getZoomVal() * MAPCOORFACTORY;

		return env;
	}

	public int metersToEquatorPixels(int meters)
	{
		// Integer division truncates at each step. For example, 100 meters at zoom 4 gives 4000 /
		// 4 = 1000, then 1000 / 5 = 200.
		return meters * 40 / (int) m_Zoomer.getZoomVal() / MAPCOORFACTORX;
	}
}
