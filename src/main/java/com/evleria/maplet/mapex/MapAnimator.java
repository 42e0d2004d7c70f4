/*
 * Animates a map camera (longitude, latitude, zoom, north angle and 3D angle) from a start to an
 * end coordinate over a fixed duration. The constructor precomputes per-field deltas, startNow
 * records the wall-clock start, and each getInterpolation call shapes the elapsed fraction with
 * the Interpolator and writes start plus scaled delta into the caller's object. getEnd copies the
 * exact target.
 */
package com.evleria.maplet.mapex;

import android.view.animation.Interpolator;

public class MapAnimator 
{
	boolean m_bStarted = false;
	long	m_iStartTime = 0;
	
	MapAnimatCoordinate	start, end, delta;
	long				m_iDuration;
	Interpolator		m_Iter;
	int					m_iAniType;
	
	
	/**
	 * Bit flags; ANITYPE_ALL is all four OR'd together.
	 */
	public static final int ANITYPE_FOCUS		= 1;
	public static final int ANITYPE_ZOOM		= 2;
	public static final int ANITYPE_NANGLE		= 4;
	public static final int ANITYPE_DANGLE		= 8;
	public static final int ANITYPE_ALL			= 15;
			
	
	public MapAnimator(MapAnimatCoordinate s, MapAnimatCoordinate e, long dur, Interpolator iter, int type)
	{
		start = s;
		end = e;
		
		// rotate the north angle the short way round
		float deltaangle = (e.m_iNAngle - s.m_iNAngle) % (float)360.0;
		// Java's % keeps the dividend's sign, so both ends are checked; for start 350 and end 10,
		// -340 becomes 20.
		if( deltaangle > 180.0 )
			deltaangle -= (float)360.0;
		else if( deltaangle < -180.0 )
			deltaangle += (float)360.0;
		
		delta = new MapAnimatCoordinate(e.m_iLon - s.m_iLon, e.m_iLat - s.m_iLat, e.m_iZoom-s.m_iZoom, deltaangle, e.m_i3DAngle - s.m_i3DAngle); 
		
		m_iDuration = dur;
		
		m_bStarted = false;
		
		m_Iter = iter;
		
		m_iAniType = type;
		
	}
	
	public void startNow()
	{
		m_bStarted = true;
		m_iStartTime = System.currentTimeMillis();
	}
	
	public boolean getInterpolation( MapAnimatCoordinate res )
	{
		if( !m_bStarted )
			return false;
		
		long iElipsTime = System.currentTimeMillis() - m_iStartTime;
		// A zero or negative duration returns false at once, which also keeps the division below
		// from dividing by zero. The fraction never reaches 1, so callers use getEnd for the final
		// frame.
		if( iElipsTime >= m_iDuration )
		{
			m_bStarted = false;
			return false;
		}
		
		float percent = (float)iElipsTime / (float)m_iDuration;
		
		percent = m_Iter.getInterpolation(percent);
		
		res.m_iLon = start.m_iLon + (percent * delta.m_iLon);
		res.m_iLat = start.m_iLat + (percent * delta.m_iLat);
		res.m_iZoom = start.m_iZoom + (percent * delta.m_iZoom);
		// The result can fall outside 0 to 360, for example 350 plus 20 gives 370.
		res.m_iNAngle = start.m_iNAngle + (percent * delta.m_iNAngle);
		res.m_i3DAngle = start.m_i3DAngle + (percent * delta.m_i3DAngle);
		
		return true;
	}
	
	public void getEnd( MapAnimatCoordinate coor )
	{
		coor.m_iLon = end.m_iLon;
		coor.m_iLat = end.m_iLat;
		coor.m_iZoom = end.m_iZoom;
		coor.m_iNAngle = end.m_iNAngle;
		coor.m_i3DAngle = end.m_i3DAngle;
	}
	
	
	static class MapAnimatCoordinate
	{
		public MapAnimatCoordinate( float lon, float lat, float zoom, float nangle, float dangle )
		{
			m_iLon = lon;
			m_iLat = lat;
			m_iZoom = zoom;
			m_iNAngle = nangle;
			m_i3DAngle = dangle;	
		}
		
		public MapAnimatCoordinate( MapAnimatCoordinate other )
		{
			m_iLon = other.m_iLon;
			m_iLat = other.m_iLat;
			m_iZoom = other.m_iZoom;
			m_iNAngle = other.m_iNAngle;
			m_i3DAngle = other.m_i3DAngle;
		}
		
		public MapAnimatCoordinate()
		{};
		
		float m_iLon, m_iLat,m_iZoom,m_iNAngle,m_i3DAngle;
	}
	
}
