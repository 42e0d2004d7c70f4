/*
 * Manages what is drawn on the map engine: one single highlighted point plus POI layers. Each
 * layer is drawn by a MapDrawPoiTools, kept in a map keyed by POI list type. AddPOIList draws the
 * list currently selected in MapData; it redraws the layers for multiple and orange types but adds
 * other types only once. AddPoiListSuper appends the newest POI of the current list to its layer.
 * ClearPOIList and Clear remove layers and the matching MapData lists. Every method reaches the
 * engine and data through MainInfo.
 */
package com.evleria.base.map;

import android.graphics.drawable.Drawable;

import com.evleria.MainInfo;
import com.evleria.R;
import com.evleria.maplet.HelloMap;
import com.evleria.maplet.MapCoordinate;
import com.evleria.pubobj.PoiBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MapAddons {
	
	//用于标识当前POI，因为当前POI只有一个，所以用整数，只是便于获取。
	private int m_nPointPOI = -1;
	
	private int m_nCurPosID = -1;
	
	/**
	 * Created lazily by the add methods and set back to null by a full clear, so every reader
	 * checks for null.
	 */
	private HashMap<Integer, MapDrawPoiTools> m_MapDrawPoi;
	
	public void AddPOI(PoiBase poi, boolean isSetCenter, boolean isCoe)
	{
		HelloMap m_Map = MainInfo.GetInstance().GetMap();
		// The previous highlighted point is removed first, so at most one is on the map.
		if (-1 != m_nPointPOI){
			m_Map.RemoveObj(m_nPointPOI);
		}
		
		Drawable drawable1  = MainInfo.GetInstance().GetContext()
							  .getResources()
							  .getDrawable(R.drawable.ui_poi_single_blue);
		
		m_nPointPOI = m_Map.AddPoint(poi.x, poi.y, 0, poi.name, drawable1, poi.id);
		
		if(isSetCenter)
		{
			m_Map.getController().animateTo(new MapCoordinate(poi.x, poi.y));
			m_Map.postInvalidate();
		}
	}
	
	/**
	 * Replaces MapData's orange-type list with this single POI and draws it through AddPOIList,
	 * which clears any existing orange layer first.
	 */
	public void AddCenterPoi(PoiBase poi, int drawableID){
		MapData m_oMapData = MainInfo.GetInstance().GetMapData();
		ArrayList<PoiBase> poilist = new ArrayList<PoiBase>();
		poilist.add(poi);
		
		m_oMapData.setPoiListType(ApiInterface.PoiDrawableType.POI_SINGLE_ORANGE);
		m_oMapData.setPoiListItem(0, ApiInterface.PoiDrawableType.POI_SINGLE_ORANGE);
		m_oMapData.setPOIListBase(poilist,0);
		
		MainInfo.GetInstance().GetMapAddons().AddPOIList(drawableID);
	}
	
	public void AddPOIList(int drawableID)
	{
		HelloMap m_Map = MainInfo.GetInstance().GetMap();
		MapData m_MapData = MainInfo.GetInstance().GetMapData();
		ArrayList<PoiBase> pois = m_MapData.getPoiBaseList(-1);
		
		// Nothing is drawn when MapData returns null.
		if (pois != null)
		{
			if (m_MapDrawPoi == null) 
				m_MapDrawPoi = new HashMap<Integer, MapDrawPoiTools>();
			
			MapDrawPoiTools poiDraw = null;
			
			int index = m_MapData.getPoiListType();
			
			//除了多个POI和橙色单点POI之外的POI只叠加一次
			
			if (index == ApiInterface.PoiDrawableType.POI_MULTIPLE_NUM || 
					index == ApiInterface.PoiDrawableType.POI_SINGLE_ORANGE ||
					m_MapDrawPoi.get(index) == null){
				
			   //每个类型对应一个索引值 ，可以叠加多个类型
				if ((index == ApiInterface.PoiDrawableType.POI_MULTIPLE_NUM ||
					index == ApiInterface.PoiDrawableType.POI_SINGLE_ORANGE)
					&& m_MapDrawPoi.get(index) != null){
					poiDraw = m_MapDrawPoi.get(index);
					poiDraw.ClearPOIList();
				} 
				
				if (poiDraw == null){
					poiDraw = new MapDrawPoiTools(m_Map, m_MapData);
				}
				
				// getPoiListItem(index) supplies the selected item for this type.
				poiDraw.AddPOIList(pois, m_MapData.getPoiListItem(index), drawableID);
				
				m_MapDrawPoi.put(index, poiDraw);
				
				getMapDrawPoiStatus(m_MapData);
				// Records this type's layer bit in MapData; types with no mapping add 0.
				m_MapData.AddMapLayerStatus(getMapDrawPoiStatus(m_MapData));
			}
		}		
	}
	
	
	public void setResAddPoint(int type, int i){
		if (m_MapDrawPoi!=null && m_MapDrawPoi.get(type)!=null){
			MapDrawPoiTools mapPoiTool = m_MapDrawPoi.get(type);
			mapPoiTool.setResAddPoint(i);
		}
	}
	
	/**
	 * 把POI列表类型转换为对应的图层状态位
	 */
	private int getMapDrawPoiStatus(MapData m_MapData){
		// Types that match none of the branches return 0.
		int index = 0;
		
		if (m_MapData.getPoiListType()==ApiInterface.PoiDrawableType.POI_MULTIPLE_NUM){
			index = MapData.MAP_LAYER_TYPE_RESULT;
		}else if (m_MapData.getPoiListType()==MapData.POILIST_TYPE_SKIFIFLD){
			index = MapData.MAP_LAYER_TYPE_SKIFIELD;
		}else if (m_MapData.getPoiListType()==MapData.POILIST_TYPE_TABLE){
			index = MapData.MAP_LAYER_TYPE_TABLE_POINT;
		}else if (m_MapData.getPoiListType()==MapData.POILIST_TYPE_BARBECUE){
			index = MapData.MAP_LAYER_TYPE_BARBECUE;
		}else if (m_MapData.getPoiListType()==MapData.POILIST_TYPE_POI){
			index = MapData.MAP_LAYER_TYPE_POI;
		}else if (m_MapData.getPoiListType()==MapData.POILIST_TYPE_COLLECTION){
			index = MapData.MAP_LAYER_TYPE_COLLECTION;
		}else if (m_MapData.getPoiListType()==MapData.POILIST_TYPE_HISTORY){
			index = MapData.MAP_LAYER_TYPE_HISTORY;
		}
		
		return index;
	}
	
	public void AddPoiListSuper(){
		HelloMap m_Map = MainInfo.GetInstance().GetMap();
		MapData m_MapData = MainInfo.GetInstance().GetMapData();
		ArrayList<PoiBase> poiss = m_MapData.getPoiBaseList(-1);
		
		if (poiss != null)
		{
			//get add pois
			PoiBase poi = poiss.get(poiss.size()-1);
			
			
			if (m_MapDrawPoi == null) 
				m_MapDrawPoi = new HashMap<Integer, MapDrawPoiTools>();
			
			//add to exist or create
			int index = m_MapData.getPoiListType();
			// The first POI of a type starts a new tool with drawable 0; later ones are appended
			// to the existing tool.
			if (m_MapDrawPoi.get(index) == null){
				ArrayList<PoiBase> pois = new ArrayList<PoiBase>();
				pois.add(poi);
				MapDrawPoiTools poiDraw = new MapDrawPoiTools(m_Map, m_MapData);
				poiDraw.AddPOIList(pois, m_MapData.getPoiListItem(index), 0);
				m_MapDrawPoi.put(index, poiDraw);
			}else{
				MapDrawPoiTools poiDraw = m_MapDrawPoi.get(index);
				if (poiDraw != null)
					poiDraw.AddPoiListSuper(poi);
			}
			
		}
	}
	
	/**
	 * isClear为true时清除全部POI图层，否则只清除index类型的图层
	 */
	public void ClearPOIList(boolean isClear, int index)
	{
		if (m_MapDrawPoi!=null){
			MapData m_MapData = MainInfo.GetInstance().GetMapData();
			// Full clear: each tool removes its markers, all MapData lists are cleared through -1,
			// the layer map is dropped and the POI id counter goes back to 1.
			if (isClear){
				Iterator<Map.Entry<Integer, MapDrawPoiTools>> iter = m_MapDrawPoi.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry entry = iter.next();
					Object key = entry.getKey();
					MapDrawPoiTools bus = m_MapDrawPoi.get(key);
					if (bus != null) {
						bus.ClearPOIList();
					}
				}
				
			//Clear base date 
				m_MapData.ClearPoiListBase(-1);
			//ClearAll
				m_MapDrawPoi.clear();
				m_MapDrawPoi = null;
				m_MapData.setPoiMaxId(1);
				
			}else if (m_MapDrawPoi.get(index) != null){
					MapDrawPoiTools poiDraw = m_MapDrawPoi.get(index);
					if (poiDraw != null) {
						poiDraw.ClearPOIList();
						m_MapDrawPoi.remove(index);
					}
					
					//Clear base date 
					m_MapData.ClearPoiListBase(index);
			}
		}
	}
	
	public void ClearCurPOI()
	{
		if(-1 != m_nPointPOI)
		{
			MainInfo.GetInstance().GetMap().RemoveObj(m_nPointPOI);
		}
		
		// Reset even when nothing was shown, so AddPOI never removes a stale id.
		m_nPointPOI = -1;	
	}
	
	public void Clear()
	{
		// The map may be null if initialisation fails; the layers and ids are still reset, but
		// only a live map has its objects removed.
		HelloMap m_Map = MainInfo.GetInstance().GetMap();
		ClearPOIList(true,0);
		m_nPointPOI = -1;
		m_nCurPosID = -1;
		if (m_Map != null) {
			m_Map.RemoveAllObjs();
		}
		
	}
}
