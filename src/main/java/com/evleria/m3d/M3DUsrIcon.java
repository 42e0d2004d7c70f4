/*
 * Keeps user-placed map points, each with an icon, longitude, latitude and height, and hands out
 * handles for them from a counter that polylines sent to M3DEngine share. onDraw projects each
 * point through M3DEngine, draws visible icons and records where each landed. getPointAtLocation
 * hit-tests against those recorded positions, so it only finds points drawn by an earlier onDraw.
 * getPointList and getData select points by a lon/lat envelope instead.
 */
package com.evleria.m3d;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.ViewConfiguration;

import com.evleria.maplet.MapEnvelope;
import com.evleria.maplet.MapObj;
import com.evleria.maplet.mapex.MapPointEx;

import java.util.ArrayList;
import java.util.List;

public class M3DUsrIcon
{
	private Context m_Context;
	/**
	 * Last handle issued; it is incremented before use, so the first handle is 1.
	 */
	private int objID = 0;
	private M3DSurface surface;
	private List<UsrPoint> usrPointList = new ArrayList<UsrPoint>();

	public M3DUsrIcon(Context context, M3DSurface surface, M3DIcons iconMgr)
	{
		this.m_Context = context;
		this.surface = surface;
	}

	private static class UsrPoint 
		extends MapPointEx
	{
		Drawable icon;
		int z;
		int id;
		
		private boolean hasBeenDrawn = false;
		private int hasBeenDrawX = 0;
		private int hasBeenDrawY = 0;
		
		private Rect touchableBound = new Rect();

		/**
		 * Side of the square touch target, four touch slops: 32 pixels when the slop is 8.
		 */
		private static final int MINIMUM_TOUCH_DIAMETER = 4*ViewConfiguration.getTouchSlop();
		
		/**
		 * Square centred on the last drawn position. With a 32-pixel side and a point drawn at
		 * (100, 200) it is (84, 184, 116, 216). The same Rect is reused on every call.
		 */
		public Rect getTouchableBounds() {
			int touchW = MINIMUM_TOUCH_DIAMETER;
			int touchL = hasBeenDrawX - touchW/2;
			int touchH = MINIMUM_TOUCH_DIAMETER;
			int touchT = hasBeenDrawY - touchH/2;
			touchableBound.set(touchL, touchT, touchL+touchW, touchT+touchH);
			return touchableBound;
		}
		public boolean drawn() {
			return hasBeenDrawn;
		}
		public int drawnX() {
			return hasBeenDrawX;
		}
		public int drawnY() {
			return hasBeenDrawY;
		}
	};

	/**
	 * Keeps the drawable's own bounds. Returns the new handle; the given id is stored separately
	 * as m_ID.
	 */
	public synchronized int addPoint(int x,int y,short z,int id,String disc,Drawable drawable)
	{
		objID ++;
		UsrPoint up = new UsrPoint();
		up.m_ID = id;
		up.m_pName = disc;
		up.id = objID;
		up.m_pLonLatx = x;
		up.m_pLonLaty = y;
		up.z = z;
		up.icon = drawable;
		usrPointList.add(up);
		return objID;
	}

	public synchronized int addPoint(int x,int y,short z,int id,String disc,int modid)
	{
		objID ++;
        UsrPoint up = new UsrPoint();
        up.m_ID = id;
        up.m_pName = disc;
        up.id = objID;
        up.m_pLonLatx = x;
        up.m_pLonLaty = y;
        up.z = z;
        up.icon = m_Context.getResources().getDrawable(modid);
        if (up.icon!=null) {
        	// Centres the icon horizontally with its bottom edge at the origin, so after onDraw's
        	// translate the point marks the icon's bottom centre. A 32x48 icon gets (-16, -48, 16,
        	// 0).
        	up.icon.setBounds(-up.icon.getIntrinsicWidth()/2
              ,-up.icon.getIntrinsicHeight()
              ,up.icon.getIntrinsicWidth()/2
              ,0);
        }
		usrPointList.add(up);
		return objID;
	}

	/**
	 * Only the first point with handle nID is moved; returns nID, or -1 when none has it.
	 */
	public synchronized int updatePointXY(int nID, int ilon, int ilat, short z)
	{
		int nFoundID = -1;
		for (UsrPoint p : usrPointList)
		{
			if(p.id == nID) 
			{
				nFoundID = nID;
				p.m_pLonLatx = ilon;
				p.m_pLonLaty = ilat;
				p.z = z;
				break;
			}
		}
		return nFoundID;
	}

	public synchronized int updatePointIcon(int nID,int newtype)
	{
		boolean bFounded=false;
		for (UsrPoint p : usrPointList)
		{
			if(p.id == nID) 
			{
				bFounded = true;
				p.icon = m_Context.getResources().getDrawable(newtype);
		        if (p.icon!=null) {
		        	p.icon.setBounds(-p.icon.getIntrinsicWidth()/2
		                            ,-p.icon.getIntrinsicHeight()
		                            ,p.icon.getIntrinsicWidth()/2
		                            ,0);
		        }
				break;
			}
		}
		if (bFounded)	return nID;
		else return -1;
	}

	/**
	 * Unlike the resource overload, this leaves the drawable's bounds untouched.
	 */
	public synchronized int updatePointIcon(int nID,Drawable drawable)
	{
		boolean bFounded=false;
		for (UsrPoint p : usrPointList)
		{
			if(p.id == nID) 
			{
				bFounded=true;
				p.icon =drawable;
				break;
			}
		}
		if (bFounded) return nID;
		return -1;
	}

	/**
	 * Polylines live only in the engine; usrPointList holds points alone. cos picks the flag 1 or
	 * 0.
	 */
	public int addPline(int[] x,int[] y,short[] z,String disc,int type,boolean cos,int colorm,int mw,int colorb,int bw)
	{
		objID ++;
		if(cos)
		{
			M3DEngine.addPline(x, y, z, disc, type, objID, 1,colorm,mw, colorb, bw);
		}
		else
		{
			M3DEngine.addPline(x, y, z, disc, type, objID, 0,colorm,mw, colorb, bw);
		}
		return objID;
	}

	public synchronized void removeAllObjs()
	{
		usrPointList.clear();
	}

	public synchronized boolean removeObj(int id)
	{
		for (int i=0; i<usrPointList.size(); i++)
		{
			UsrPoint p = usrPointList.get(i);
			if (p.id == id)
			{
				usrPointList.remove(i);
				return true;
			}
		}

		return false;
	}

	public synchronized void onDraw(Canvas canvas)
	{
		int wh = this.surface.getHeight();
		int ww = this.surface.getWidth();
		// The low 16 bits of this packed result, read as a signed y and clamped at 0, give the top
		// row for icons.
		int miny = Math.max(0, (short)(M3DEngine.glToPixel(0,wh*2,0) & 0xFFFF));
		for (int i=0; i<usrPointList.size(); i++)
		{
			UsrPoint p = usrPointList.get(i);		
			if(p==null)  continue;
			if(p.icon==null)  continue;
			
			// Cleared before the visibility test, so a point that moved off screen drops out of
			// hit testing.
			p.hasBeenDrawn = false;

			// packed screen position: x in the high 16 bits, y in the low 16 bits
			int sxy = M3DEngine.lonlatToPixel(p.m_pLonLatx, p.m_pLonLaty, p.z);
			short x = (short)(sxy >> 16);
			short y = (short)sxy;
			if (y < miny || y > wh || x < 0 || x > ww) continue;
			
			// save/restore stops each icon's translate from adding up across points.
			canvas.save();
			canvas.translate(x, y);
			p.icon.draw(canvas);
			canvas.restore();

			p.hasBeenDrawn = true;
			p.hasBeenDrawX = x;
			p.hasBeenDrawY = y;
		}
	}

	public List<MapPointEx> getPointList(int lon, int lat)
	{
		MapEnvelope mapenv=new MapEnvelope();
		int zoom = M3DEngine.getZoomValue();
		// Half-sizes are zoom*80 in longitude and zoom*64 in latitude. At zoom 2 the box is
		// lon±160, lat±128. Unnamed points are skipped.
		mapenv.m_iStartLon = lon - zoom * 16 * 5;
		mapenv.m_iEndLon   = lon + zoom * 16 * 5;
		mapenv.m_iStartLat = lat - zoom * 16 * 4;
		mapenv.m_iEndLat   = lat + zoom * 16 * 4;
		List<MapPointEx> res = new ArrayList<MapPointEx>();
		synchronized(usrPointList) {
			for(MapPointEx pl : usrPointList)
			{
				if(pl.m_pName==null) continue;
				if (mapenv.include(pl.m_pLonLatx, pl.m_pLonLaty)) 
				{
					res.add(pl);
				}
			}
		}
		return res;
	}
	
	/**
	 * Among drawn points whose touch square contains (x, y), returns the one nearest its drawn
	 * centre. On a tie the earlier point wins, and null is returned when none matches.
	 */
	public MapPointEx getPointAtLocation(int x, int y) {
		UsrPoint res = null;
		int closestDistanceSquared = Integer.MAX_VALUE;
		synchronized(usrPointList) {
			for(UsrPoint pl : usrPointList) {
				if(!pl.drawn()) continue;
				
				if(pl.getTouchableBounds().contains(x, y)) {
					int dx = x - pl.drawnX(), dy = y - pl.drawnY();
					int distanceSquared = dx*dx + dy*dy;
					if(distanceSquared < closestDistanceSquared) {
						closestDistanceSquared = distanceSquared;
						res = pl;
					}
				}
			}
		}
		return res;
	}

	public void getData(MapEnvelope env, int zoom, int type, List<MapObj> res) {
		// Only env decides; zoom and type do not change the result, and unnamed points are
		// included.
		for (UsrPoint point : usrPointList) {
			
			if (env.include(point.m_pLonLatx, point.m_pLonLaty)) res.add(point);
		}
	}

}
