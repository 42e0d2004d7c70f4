/*
 * Draws one or more polylines as a map overlay, either solid or dashed. setLonLatParameter stores
 * each polyline's points in map coordinates, and can replace or append to the stored set. On every
 * draw call, setLonLatToSc converts the stored points to screen coordinates through the map view,
 * and the converted points are then stroked onto the map canvas. removeAll drops the stored
 * points, so later draws paint nothing until new points are set.
 */
package com.evleria.base.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;

import com.evleria.maplet.HelloMap;
import com.evleria.maplet.MapCoordinate;
import com.evleria.maplet.Overlay;
import com.evleria.maplet.mapex.ScrCoordinate;

import java.util.ArrayList;

/**
 * 地图上画线用
 *
 */
public class MapDrawAddLine extends Overlay {
	/**
	 * Style values for the constructor: when the style equals m_STYLE_BL, draw adds a dash effect;
	 * any other value gives solid strokes.
	 */
	public static final int m_STYLE_SL = 0;
	public static final int m_STYLE_BL = 1;

	/**
	 * Static, so one style is shared by every instance, and each constructor call overwrites it
	 * for all of them.
	 */
	private static int m_style = MapDrawAddLine.m_STYLE_SL;
	
	private Context m_Context = null;
	
	private int m_StrokeWidth = 4;
	private int m_Color = Color.rgb(255, 156, 0);	
	/**
	 * Each array is one polyline in map coordinates; the list stays null until the first non-null
	 * points arrive.
	 */
	private ArrayList<MapCoordinate[]> m_LonLat = null;				//经纬度坐标 对象
	/**
	 * Rebuilt from m_LonLat on every draw, so it follows the current pan and zoom rather than a
	 * stored projection.
	 */
	private ArrayList<ScrCoordinate[]> m_ScLonLat = null;	//屏幕坐标 对象

	
	/**
	 * 初始化
	 */
	public MapDrawAddLine(Context iContext, int iStyle) {
		super();
		m_Context = iContext;
		
		m_style = iStyle;
	}
	
	/**
	 * 设置距离元素 所需信息
	 */
	public void setLonLatParameter(int[] iLon, int[] iLat, int iStrokeWidth, int iColor, boolean b) {
		// Stroke width and colour are applied even when the coordinate arrays are null, so a call
		// with null arrays only restyles the existing lines.
		m_StrokeWidth = iStrokeWidth;
		
		m_Color = iColor;

		if(iLon == null || iLat == null) {
			return;
		}
		
		// iLat must be at least as long as iLon, since it is indexed with iLon's length; extra
		// iLat entries are ignored.
		MapCoordinate[] oTmpLonLat = new MapCoordinate[iLon.length];
		for(int i=0; i<iLon.length; i++){
			oTmpLonLat[i] = new MapCoordinate();
			oTmpLonLat[i].x = iLon[i];
			oTmpLonLat[i].y = iLat[i];
		}
		
		if(oTmpLonLat != null) {
			// When b is true, the new polyline replaces all earlier ones; otherwise it is
			// appended, so repeated calls build up several lines.
			if(b) {
				this.m_LonLat = null; 
				this.m_ScLonLat = null;
			}
			if(this.m_LonLat == null) {
				this.m_LonLat = new ArrayList<MapCoordinate[]>();
			}
			this.m_LonLat.add(oTmpLonLat);
		}
	}
	
	/**
	 * Only the map-coordinate list is cleared; the next draw rebuilds the screen list as null and
	 * returns before painting.
	 */
	public void removeAll() {
		this.m_LonLat = null;
	}
	
	/**
	 * 经纬度坐标转换屏幕坐标,保存坐标还原使用
	 */
	private ArrayList<ScrCoordinate[]> setLonLatToSc(ArrayList<MapCoordinate[]> iLonLat, HelloMap oMapView) {
		// Returns null for a missing or empty list, skips null or empty polylines, and projects
		// every point through LonLat2Screen into a fresh ScrCoordinate. Result entries keep the
		// input order, minus the skipped ones.
		if(iLonLat == null || (iLonLat != null && iLonLat.size() == 0)) {
			return null;
		}
		ArrayList<ScrCoordinate[]> oScLonLat = new ArrayList<ScrCoordinate[]>();
		for (int i = 0; i < iLonLat.size(); i++) {
			MapCoordinate[] iOneLonLat = iLonLat.get(i);
			if (iOneLonLat == null || (iOneLonLat != null && iOneLonLat.length == 0)) {
				continue;
			}
			ScrCoordinate[] oOneScLonLat = new ScrCoordinate[iOneLonLat.length];
			for(int j=0; j<iOneLonLat.length; j++) {
				oOneScLonLat[j] = new ScrCoordinate();
				oMapView.LonLat2Screen(iOneLonLat[j], oOneScLonLat[j]);
			}
			if (oOneScLonLat == null || (oOneScLonLat != null && oOneScLonLat.length == 0)) {
				continue;
			}
			oScLonLat.add(oOneScLonLat);
		}
		
		return oScLonLat;
	}

	
	/**
	 *直接在地图的画布上绘制
	 */
	@Override
	public void draw(Canvas canvas, HelloMap mapview, boolean revise) {
		
		// Reprojects before painting, because screen positions depend on the map's current view.
		m_ScLonLat = setLonLatToSc(m_LonLat, mapview);
		
		// Nothing is painted when there is no stored line or when every stored polyline was empty.
		if(m_ScLonLat == null || (m_ScLonLat != null && m_ScLonLat.size() == 0)) {
			return ;
		}
		
        Paint p;    
        p = new Paint();   
        p.setStyle(Paint.Style.STROKE);
        p.setColor(m_Color);
        p.setStrokeWidth(m_StrokeWidth);
        
        // One Path is shared by all polylines; each moveTo to a polyline's first point starts a
        // new subpath, so separate lines are not joined.
        Path pa = new Path();  
        for (int j = 0; j < m_ScLonLat.size(); j ++) {
        	ScrCoordinate[] oOneScLonLat = m_ScLonLat.get(j);
        	
        	int laSize = oOneScLonLat.length;
            //形成path，设置成动态显示画线          
            for(int i = 0; i < laSize; i ++) {          
            	pa.moveTo(oOneScLonLat[0].x,oOneScLonLat[0].y);       
            	for(int h = 1;h < laSize; h ++){          
            			pa.lineTo(oOneScLonLat[h].x,oOneScLonLat[h].y);          
            	}
            	if(MapDrawAddLine.m_STYLE_BL == m_style) {
                    //实现虚线实现效果
                    PathEffect effects = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);  
                    p.setPathEffect(effects);
            	}
            	
            	//画出来    
                canvas.drawPath(pa, p);   
            }
        }
	

	}
	
};
