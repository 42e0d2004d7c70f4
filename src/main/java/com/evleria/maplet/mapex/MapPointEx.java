/*
 * Holds a single map point with its screen position and an envelope whose start and end both sit
 * on the point. The constructors fill the fields from arguments, from a buffer read by the
 * MapPoint superclass, or from an existing MapPoint. The first passes the point through ext2inc,
 * while the other two set all four envelope bounds directly.
 */
package com.evleria.maplet.mapex;

import com.evleria.maplet.MapEnvelope;
import com.evleria.maplet.MapPoint;
import com.evleria.maplet.tools.ByteBuffer;

public class MapPointEx extends MapPoint implements MapObjEx
{
	
	@Override
	public MapEnvelope getEnvelope() {
		return m_Envelope;
	}
   /**
    * Nothing in this class writes the screen position.
    */
   public short m_ScreenX;
   public short m_ScreenY;
   public MapEnvelope m_Envelope;
   public MapPointEx()
   {
   }

   public MapPointEx(int lon, int lat,String name,int conftype,int id)
   {
	   m_ID=id;
	   
      m_Envelope = new MapEnvelope();
      m_iConfType = conftype;
      m_pLonLatx = lon;
      m_pLonLaty = lat;
      m_pName = name;
      m_Envelope.ext2inc(m_pLonLatx, m_pLonLaty);

   }

   public MapPointEx(ByteBuffer myBuffer)
   {
      // The superclass reads the buffer first, so the point's coordinates are set before the
      // envelope copies them.
      super(myBuffer);
      m_Envelope = new MapEnvelope();
      m_Envelope.m_iStartLon = m_pLonLatx;
      m_Envelope.m_iStartLat = m_pLonLaty;
      m_Envelope.m_iEndLon = m_pLonLatx;
      m_Envelope.m_iEndLat = m_pLonLaty;
   }
   
   public MapPointEx(MapPoint poi)
   {
   		m_ID=poi.m_ID;
      m_pLonLatx = poi.m_pLonLatx;
      m_pLonLaty = poi.m_pLonLaty;
      m_iConfType = poi.m_iConfType;
      m_pName = poi.m_pName;
      m_Envelope = new MapEnvelope();
      m_Envelope.m_iStartLon = m_pLonLatx;
      m_Envelope.m_iStartLat = m_pLonLaty;
      m_Envelope.m_iEndLon = m_pLonLatx;
      m_Envelope.m_iEndLat = m_pLonLaty;
   }
}
