/*
 * Places POI markers on the map and keeps the handles returned by AddPoint, so that markers can be
 * replaced or removed later. AddPOIList draws a whole list, putting the chosen position last.
 * setResAddPoint re-adds one marker. AddPoiListSuper appends a single marker, and ClearPOIList
 * removes them all. getDrawable chooses each marker icon from MapData's POI list type, and records
 * whether icons are fixed images or numbered drawables; setResAddPoint reads that flag to rebuild
 * numbered icons.
 */
package com.evleria.base.map;

import android.graphics.drawable.Drawable;

import com.evleria.MainInfo;
import com.evleria.R;
import com.evleria.maplet.HelloMap;
import com.evleria.pubobj.PoiBase;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * poi 画点处理工具
 * 
 */
public class MapDrawPoiTools {
	private HelloMap m_Map = null;
	private MapData m_MapData = null;
	private ArrayList<PoiBase> m_Pois = null;
	/**
	 * Marker handles, index-aligned with m_Pois; -1 marks a slot with no marker on the map.
	 */
	private int[] m_nPointPOIList = null;
	private int m_iconHeight = 0;
	/**
	 * Set by getDrawable: false only for list type 0, where each icon carries its own number and
	 * must be rebuilt per position.
	 */
	private boolean m_isConstant = true;
	private Drawable m_Drawable = null;//icon标志

	public MapDrawPoiTools(HelloMap iMap, MapData iMapData) {
		m_Map = iMap;
		m_MapData = iMapData;
	}
	
	/**
	 * 加载poi点
	 * @param iPois
	 * @param iPosition
	 * @param iDrawableId
	 */
	public void AddPOIList(ArrayList<PoiBase> iPois, int iPosition, int iDrawableId) {
		// An empty or null list leaves earlier markers and state untouched. Otherwise every
		// non-null POI except iPosition is added first, and iPosition is added afterwards. A
		// non-negative iPosition must be a valid index of a non-null entry, because it is fetched
		// and dereferenced without checks.
		if(iPois == null || (iPois != null && iPois.size() == 0)) {
			return ;
		}

		m_Pois = iPois;
		
		//画poi点
		m_nPointPOIList = new int[m_Pois.size()];
		// Starts every slot at "no marker", so null entries and the deferred position remain -1
		// until they are added.
		Arrays.fill(m_nPointPOIList, -1);
		for (int i = 0; i < m_Pois.size(); i++) {
			//当前点最后单独画
			if(i != iPosition){
				
				PoiBase poiBase = m_Pois.get(i);
				if (null != poiBase) {
					// 判断poi存在或修改
					if (-1 != m_nPointPOIList[i]) {
						// 存在则移走
						m_Map.RemoveObj(m_nPointPOIList[i]);
					}
					
					//获取icon标志
					m_Drawable = getDrawable(i, iDrawableId);
					
					m_nPointPOIList[i] = m_Map.AddPoint(poiBase.x,poiBase.y,m_iconHeight, 
									poiBase.name,m_Drawable, poiBase.id);
				} else {
					m_nPointPOIList[i] = -1;
				}

			}

		}
		if(iPosition >= 0) {
			PoiBase poiBase = m_Pois.get(iPosition);
			
			//获取icon标志
			m_Drawable = getDrawable(iPosition, iDrawableId);

			m_nPointPOIList[iPosition] = m_Map.AddPoint(poiBase.x,poiBase.y,m_iconHeight, 
							poiBase.name,m_Drawable, poiBase.id);
			
		}
	}

	/**
	 * 重新添加选中的poi点
	 */
	public void setResAddPoint(int iPosition) {
		// Removes the current marker at iPosition and adds it again. For numbered icons a new
		// drawable is built; otherwise the icon last chosen by getDrawable is reused.
		if (null == m_Pois || null == m_nPointPOIList || iPosition >= m_nPointPOIList.length) {
			return ;
		}

		m_Map.RemoveObj(m_nPointPOIList[iPosition]);
		
		if(!m_isConstant){
			//动态icon
			m_Drawable = new MapPoiDrawable(MainInfo.GetInstance().GetContext(), iPosition + 1);
		}
	
		PoiBase poiBase = m_Pois.get(iPosition);
		m_nPointPOIList[iPosition] = m_Map.AddPoint(poiBase.x, poiBase.y,m_iconHeight ,poiBase.name,m_Drawable , poiBase.id);
	}
	
	/**
	 * 按列表类型获取icon
	 */
	private Drawable getDrawable(int iPosition, int iDrawableId) {
		// List types 2, 4 and 5 use the blue single pin. Type 6 uses the blue pin when iDrawableId
		// is 1002 and the orange pin otherwise. Type 0 uses a numbered MapPoiDrawable. Any other
		// type returns null.
		Drawable mDrawable = null;
		if(m_MapData.getPoiListType() == 2){
			m_isConstant = true;
			mDrawable = MainInfo.GetInstance().GetContext().getResources().getDrawable(R.drawable.ui_poi_single_blue);
			// Anchors the pin's bottom centre on the point: a 40×60 icon gets bounds (-20, -60,
			// 20, 0).
			mDrawable.setBounds(-mDrawable .getIntrinsicWidth()/ 2, -mDrawable.getIntrinsicHeight(), 
								mDrawable.getIntrinsicWidth()/ 2, 0);
			
		}else if(m_MapData.getPoiListType() == 4){
			m_isConstant = true;
			mDrawable = MainInfo.GetInstance().GetContext().getResources().getDrawable(R.drawable.ui_poi_single_blue);
			mDrawable.setBounds(-mDrawable .getIntrinsicWidth()/ 2, -mDrawable.getIntrinsicHeight(), 
					mDrawable.getIntrinsicWidth()/ 2, 0);
		}else if(m_MapData.getPoiListType() == 5){
			m_isConstant = true;
			mDrawable = MainInfo.GetInstance().GetContext().getResources().getDrawable(R.drawable.ui_poi_single_blue);
			mDrawable.setBounds(-mDrawable .getIntrinsicWidth()/ 2, -mDrawable.getIntrinsicHeight(), 
					mDrawable.getIntrinsicWidth()/ 2, 0);
		}else if(m_MapData.getPoiListType() == 6){
			m_isConstant = true;
			if(iDrawableId == 1002){
				mDrawable = MainInfo.GetInstance().GetContext().getResources().getDrawable(R.drawable.ui_poi_single_blue);
			}else{
				mDrawable = MainInfo.GetInstance().GetContext().getResources().getDrawable(R.drawable.ui_poi_single_orange);
			}
			mDrawable.setBounds(-mDrawable .getIntrinsicWidth()/ 2, -mDrawable.getIntrinsicHeight(), 
					mDrawable.getIntrinsicWidth()/ 2, 0);
		}else if(m_MapData.getPoiListType() == 0){
			//带序号的动态icon
			m_isConstant = false;
			mDrawable = new MapPoiDrawable(MainInfo.GetInstance().GetContext(), iPosition + 1);
		}
		return mDrawable;
	}
	
	
	/**
	 * 添加一个poi标记
	 */
	public void AddPoiListSuper(PoiBase iPoiBase) {

		// Appends one marker. The handle array grows by one through a copy, and the new last slot
		// receives the AddPoint handle. The map is taken from MainInfo instead of m_Map, and
		// m_Pois is not extended.
		if (null == iPoiBase) {
			return;
		}
		
		if(m_nPointPOIList == null) {
			m_nPointPOIList = new int[0];
		}
		
		int[] oPoilistTemp = new int[m_nPointPOIList.length];
		System.arraycopy(m_nPointPOIList, 0, oPoilistTemp, 0, m_nPointPOIList.length);
		m_nPointPOIList = new int[oPoilistTemp.length + 1];
		System.arraycopy(oPoilistTemp, 0, m_nPointPOIList, 0, oPoilistTemp.length);
		m_nPointPOIList[m_nPointPOIList.length - 1] = -1;
		
		HelloMap oMap = MainInfo.GetInstance().GetMap();
		
		//判断poi存在或修改
		if(-1 != m_nPointPOIList[m_nPointPOIList.length - 1]){
			//存在则移走
			oMap.RemoveObj(m_nPointPOIList[m_nPointPOIList.length - 1]);
			
		}
		
		//添加显示
		Drawable mDrawable = getDrawable(0,0);
		m_nPointPOIList[m_nPointPOIList.length - 1] = oMap.AddPoint(iPoiBase.x,iPoiBase.y,
				m_iconHeight, iPoiBase.name,mDrawable, iPoiBase.id);
		
	}
	
	 /**
     * 清空POI 列表画点
     */
    public void ClearPOIList() {
        // Removes every recorded marker, asks the map to redraw, then drops the handle array.
        // m_Pois is kept, so setResAddPoint returns early until AddPOIList runs again.
        if (m_nPointPOIList != null) {
            for (int i = 0; i < m_nPointPOIList.length; i++) {
                if(m_nPointPOIList[i] != -1){
                    MainInfo.GetInstance().GetMap().RemoveObj(m_nPointPOIList[i]);
                    m_nPointPOIList[i] = -1;
                }
            }
        }

        MainInfo.GetInstance().GetMap().Redraw();
        m_nPointPOIList =null;
    }
}
