/*
 * Holds map rotation state: a flag, an angle in degrees, and that angle's sine and cosine as
 * integers scaled by 1024. When rotation is off, the angle is 0 and cosine and sine are 1024 and
 * 0, which leaves coordinates unchanged. MapProjection reads these values through the getters.
 * rotateWindow returns the axis-aligned box around a window's four corners after they are rotated
 * about its focus.
 */
package com.evleria.maplet.mapex;

import com.evleria.maplet.MapWindow;
import com.evleria.maplet.tools.MathToolSet;

public class MapRotator
{

	//地图旋转状态
	public boolean m_bRotate;

	//地图旋转角度
	public int m_iAngle;

	//地图旋转角度余弦值(以1024为基准);
	public int m_iCos;

	//地图旋转角度正弦值(以1024为基准);
	public int m_iSin;
	/**
	 * 构造函数
	 */
	public MapRotator()
	{
		// The no-argument form turns rotation on, with values that leave coordinates unchanged.
		m_bRotate = true;

		m_iAngle = 0;

		m_iCos = 1024;

		m_iSin = 0;

	}
	/**
	 * 构造函数
	 * @param rotate 地图是否旋转
	 */

	public MapRotator(boolean rotate)
	{
		m_bRotate = rotate;

		m_iAngle = 0;

		m_iCos = 1024;

		m_iSin = 0;

	}
	/**
	 * 构造控制旋转数据
	 * @param rotate 地图是否旋转
	 * @param angle 旋转角度
	 */

	public MapRotator(boolean rotate, int angle)
	{
		m_bRotate = rotate;

		if (m_bRotate)
		{
			m_iAngle = angle;

			// Degrees are converted to radians using 3.14.
			double radangle = m_iAngle * 3.14 / 180;

			m_iSin = MathToolSet.getSinByArc(radangle);

			m_iCos = MathToolSet.getCosByArc(radangle);

		}
		else
		{
			m_iAngle = 0;

			m_iCos = 1024;

			m_iSin = 0;

		}
	}
	/**
	 * 设置旋转数据状态
	 * @param rotate 地图是否旋转
	 * @param angle 旋转角度
	 */

	public void setStat(boolean rotate, int angle)
	{

		m_bRotate = rotate;

		if (m_bRotate)
		{
			m_iAngle = angle;

			double radangle = m_iAngle * 3.14 / 180;

			m_iSin = MathToolSet.getSinByArc(radangle);

			m_iCos = MathToolSet.getCosByArc(radangle);

		}
		else
		{
			m_iAngle = 0;

			m_iCos = 1024;

			m_iSin = 0;

		}
	}
	/**
	 * 设置旋转数据状态，与rotator一样。
	 * @param rotator　地图旋转器
	 */

	public void copyStat(MapRotator rotator)
	{
		// All four fields are copied, so this rotator matches the other one without recomputing
		// the trigonometry.
		m_bRotate = rotator.m_bRotate;

		m_iAngle = rotator.m_iAngle;

		m_iCos = rotator.m_iCos;

		m_iSin = rotator.m_iSin;

	}
	/**
	 * 返回旋转状态
	 * @return  m_bRotate 是否旋转
	 */
	public boolean getRotateStat()
	{
		return m_bRotate;

	}
	/**
	 * 返回余弦因子
	 * @return m_iCos 余弦因子
	 */
	public int getCos()
	{
		return m_iCos;

	}
	/**
	 * 返回正弦因子
	 * @return m_iSin 正弦因子
	 */
	public int getSin()
	{
		return m_iSin;

	}
	/**
	 * 返回旋转角度
	 * @return m_iAngle 角度
	 */
	public int getAngle()
	{
		return m_iAngle;

	}
	/**
	 * 根据旋转角度返回旋转窗口
	 * @param srcwin 原始窗口
	 * @return deswin 返回旋转窗口
	 */
	public MapWindow rotateWindow(MapWindow srcwin)
	{
		// Only the start and size of the new window are set; its focus fields are left unset.
		MapWindow deswin = new MapWindow();

		// Each corner's offset from the focus is rotated, and every term is divided by 1024. The
		// corners are top-left, top-right, bottom-right and bottom-left. With cosine 1024 and sine
		// 0, x0 is the start x and y0 is the start y, so the output matches the input window.
		int x0 = srcwin.m_iFocusX
				- ((srcwin.m_iFocusX - srcwin.m_iStartX) * m_iCos / 1024 - (srcwin.m_iFocusY - srcwin.m_iStartY)
						* m_iSin / 1024), y0 = srcwin.m_iFocusY
				- ((srcwin.m_iFocusX - srcwin.m_iStartX) * m_iSin / 1024 + (srcwin.m_iFocusY - srcwin.m_iStartY)
						* m_iCos / 1024),

		x1 = srcwin.m_iFocusX
				+ ((srcwin.m_iStartX + srcwin.m_iWindowWidth - srcwin.m_iFocusX)
						* m_iCos / 1024 + (srcwin.m_iFocusY - srcwin.m_iStartY)
						* m_iSin / 1024), y1 = srcwin.m_iFocusY
				- ((-(srcwin.m_iStartX + srcwin.m_iWindowWidth - srcwin.m_iFocusX))
						* m_iSin / 1024 + (srcwin.m_iFocusY - srcwin.m_iStartY)
						* m_iCos / 1024),

		x2 = srcwin.m_iFocusX
				+ ((srcwin.m_iStartX + srcwin.m_iWindowWidth - srcwin.m_iFocusX)
						* m_iCos / 1024 - (srcwin.m_iStartY
						+ srcwin.m_iWindowHeight - srcwin.m_iFocusY)
						* m_iSin / 1024), y2 = srcwin.m_iFocusY
				+ ((srcwin.m_iStartX + srcwin.m_iWindowWidth - srcwin.m_iFocusX)
						* m_iSin / 1024 + (srcwin.m_iStartY
						+ srcwin.m_iWindowHeight - srcwin.m_iFocusY)
						* m_iCos / 1024),

		x3 = srcwin.m_iFocusX
				- ((srcwin.m_iFocusX - srcwin.m_iStartX) * m_iCos / 1024 + (srcwin.m_iStartY
						+ srcwin.m_iWindowHeight - srcwin.m_iFocusY)
						* m_iSin / 1024), y3 = srcwin.m_iFocusY
				+ (-(srcwin.m_iFocusX - srcwin.m_iStartX) * m_iSin / 1024 + (srcwin.m_iStartY
						+ srcwin.m_iWindowHeight - srcwin.m_iFocusY)
						* m_iCos / 1024);

		// The smallest and largest of the four corners give the box that encloses the rotated
		// window.
		int minx = x0, miny = y0, maxx = x0, maxy = y0;

		if (x1 < minx)
			minx = x1;

		if (x2 < minx)
			minx = x2;

		if (x3 < minx)
			minx = x3;

		if (y1 < miny)
			miny = y1;

		if (y2 < miny)
			miny = y2;

		if (y3 < miny)
			miny = y3;

		if (x1 > maxx)
			maxx = x1;

		if (x2 > maxx)
			maxx = x2;

		if (x3 > maxx)
			maxx = x3;

		if (y1 > maxy)
			maxy = y1;

		if (y2 > maxy)
			maxy = y2;

		if (y3 > maxy)
			maxy = y3;

		deswin.m_iStartX = minx;

		deswin.m_iStartY = miny;

		deswin.m_iWindowWidth = maxx - minx;

		deswin.m_iWindowHeight = maxy - miny;

		return deswin;

	}
}
