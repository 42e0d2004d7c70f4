/*
 * Lets callers show POIs on the map, move the view and reset map state, working on the shared
 * MapData, MapAddons, MapView and map engine held by MainInfo. Each show call first resets the
 * map. Then, if a list already exists for the requested type, it appends to that POI layer;
 * otherwise it installs a new list and switches MapStatus to POI-list mode, which ExchangeMode
 * applies to the view. Coordinates are integer map units equal to degrees times 3,600,000,
 * optionally converted through gisencoder.
 */
package com.evleria.base.map;

import android.location.Location;

import com.evleria.MainInfo;
import com.evleria.gisencoder.gisencoder;
import com.evleria.maplet.HelloMap;
import com.evleria.maplet.MapCoordinate;
import com.evleria.pubobj.PoiBase;

import java.util.ArrayList;
import java.util.Iterator;

public class ApiInterface
{
	/**
	 * These type codes are also the keys of MapData's POI lists and of MapAddons' layer map.
	 */
	public class PoiDrawableType
	{
		public static final int POI_MULTIPLE_NUM   = 0 ;
		public static final int POI_SINGLE_BLUE    = 4,
								POI_SINGLE_ORANGE  = 6;
	}
	
	public void apiShowPoi(final PoiBase poi, final int PoiDrawableTyp){
		// The reset runs even when poi is null.
		ResetMap();
		
		if (poi != null)
		{
			MainInfo.GetInstance().GetMapData().setPoiListType(PoiDrawableTyp);
			// If a list exists for this type, the POI is appended with setPOILIstSuper and drawn
			// on its own; otherwise a one-element list becomes the base at item 0 and the mode
			// switch draws it.
			if (MainInfo.GetInstance().GetMapData().getPoiBaseList(PoiDrawableTyp)!=null){
				MainInfo.GetInstance().GetMapData().setPOILIstSuper(poi);
				MainInfo.GetInstance().GetMapAddons().AddPoiListSuper();
			}else{
				ArrayList<PoiBase> pTmpList = new ArrayList<PoiBase>();
				pTmpList.add(poi);
				
				MainInfo.GetInstance().GetMapData().setPoiListItem(0, PoiDrawableTyp);
				MainInfo.GetInstance().GetMapData().setPOIListBase(pTmpList, 0);
				MapStatus.SetMapStatus(MapStatus.MAP_MODE_POILIST);
				MapStatus.ExchangeMode(MainInfo.GetInstance().GetMapView());
			}
		}
	}
	
	
	public void apiShowMultiplePois(final ArrayList<PoiBase> poi, final int PoiDrawabletype){
		ResetMap();
		
		if (poi != null)
		{
			MainInfo.GetInstance().GetMapData().setPoiListType(PoiDrawabletype);
			
			if (MainInfo.GetInstance().GetMapData().getPoiBaseList(PoiDrawabletype)!=null){
				// Each POI is appended and drawn one at a time, so an existing layer grows by
				// poi.size() markers.
				Iterator<PoiBase> iterator = poi.iterator();
				while(iterator.hasNext()){
					MainInfo.GetInstance().GetMapData().setPOILIstSuper(iterator.next());
					MainInfo.GetInstance().GetMapAddons().AddPoiListSuper();
				}
			}else{
				MainInfo.GetInstance().GetMapData().setPoiListItem(0, PoiDrawabletype);
				MainInfo.GetInstance().GetMapData().setPOIListBase(poi, 0);
				MapStatus.SetMapStatus(MapStatus.MAP_MODE_POILIST);
				MapStatus.ExchangeMode(MainInfo.GetInstance().GetMapView());
			}
		}
	}
	
	public boolean ApiPoisToIndex(final int nIndex, final int PoiDrawabletype){
		
		// The map view gets message 9 only when MapData accepts the index.
		boolean bToSuc = MainInfo.GetInstance().GetMapData().setPoiListItem(nIndex, PoiDrawabletype);
		
		if (bToSuc)
			MainInfo.GetInstance().GetMapView().SendMessage2PanelManager(9);
		
		return bToSuc;
	}
	
	
	public int ApiGetPoisSize(final int PoiDrawabletype){
		// Returns -1 when the list map is null, lacks the type, or holds null for it; otherwise
		// the list size, which may be 0.
		return (MainInfo.GetInstance().GetMapData().getPoiBaseList()!=null
				&&MainInfo.GetInstance().GetMapData().getPoiBaseList().containsKey(PoiDrawabletype)
				&&MainInfo.GetInstance().GetMapData().getPoiBaseList().get(PoiDrawabletype)!=null)
					?MainInfo.GetInstance().GetMapData().getPoiBaseList().get(PoiDrawabletype).size():-1;
	}
	
	public void ClearMap(){
		MainInfo.GetInstance().GetMapAddons().Clear();
		
		ResetMap();
	}
	
	public MapCoordinate GeocoderXY(double[] xy){
		// Only longitude xy[0] and latitude xy[1] are set before conversion; the provider name is
		// empty.
		Location location = new Location("");
		location.setLongitude(xy[0]);
		location.setLatitude(xy[1]);
		
		return new gisencoder().GetGPSRes(location, null);
	}
	
	public void MapAnimateToCoor(double x ,double y, final boolean gcj)
	{
		// Degrees become map units by multiplying by 3,600,000, e.g. 116.5 gives 419,400,000, and
		// the cast truncates toward zero. With gcj, the raw degrees are passed to GeocoderXY
		// instead and the scaled point is discarded.
		MapCoordinate curPt = new MapCoordinate((int)(x * 3.6E06),
				(int)(y * 3.6E06));
		
		if (gcj){
			double[] xy = {x, y};
			curPt = GeocoderXY(xy);
		}
		
		MainInfo.GetInstance().GetMap().getController().animateTo(curPt);
		MainInfo.GetInstance().GetMap().postInvalidate();
	}
	
	public void MapAnimateToPoi(final PoiBase poi, final boolean gcj)
	{
		MapCoordinate curPt = new MapCoordinate(poi.x, poi.y);
		if (gcj){
			// Reverses the scaling for the converter, e.g. 419,400,000 / 3,600,000 = 116.5
			// degrees.
			double[] xy = {poi.x / 3.6E06, poi.y / 3.6E06};
			curPt = GeocoderXY(xy);
		}
		
		MainInfo.GetInstance().GetMap().getController().animateTo(curPt);
		MainInfo.GetInstance().GetMap().postInvalidate();
	}
		
	
	/**
	 * Sends message 3 to the panel manager, turns tracing back on if it was off, picks the next
	 * status from the my-position bit, then redraws.
	 */
	private void  ResetMap(){
		MainInfo.GetInstance().GetMapView().SendMessage2PanelManager(3);
		
		if (!MapStatus.IsTrace())
			MapStatus.ResumeTrace();
	
		int iStart = MapStatus.GetMapStatus();
		// If any MAP_MODE_MYPOS bit is set, status becomes 3 and message 6 is sent; otherwise the
		// map returns to default mode.
		if((iStart & MapStatus.MAP_MODE_MYPOS) > 0)
		{
			MapStatus.SetMapStatus(3);
			MainInfo.GetInstance().GetMapView().SendMessage2PanelManager(6);
		}else{
			MapStatus.SetMapStatus(MapStatus.MAP_MODE_DEFAULT);
		}
		
		MainInfo.GetInstance().GetMap().postInvalidate();
	}

	public static String getMapEngineVer(){
		return HelloMap.getMapEngineVersion();
	}
}
