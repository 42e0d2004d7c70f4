/*
 * Holds a queried coordinate and the point list that the surface returns for it, fetched once in
 * the constructor.
 */
package com.evleria.maplet;

import com.evleria.m3d.M3DSurface;
import com.evleria.maplet.mapex.MapPointEx;

import java.util.ArrayList;

public class MapPointInfo {

    private String m_District;// 区县

    private String m_City;// 城市

    private String m_Provience;// 省

    private int m_LonLatx;// 经度

    private int m_LonLaty;// 纬度

    private boolean m_bGotDist;

    private boolean m_bGotCity;

    private boolean m_bGotProv;

    public ArrayList<MapPointEx> m_PointList;

    /**
     * 构造函数
     *
     * @param hMap ：地图指针
     * @param x   : 经度
     * @param y   ： 纬度
     */
    public MapPointInfo(M3DSurface hMap, int x, int y) {
        m_LonLatx = x;
        m_LonLaty = y;
        // getPointList returns this same list object, so changes made through it are visible here.
        m_PointList = hMap.getPointList(x, y);
    }

    public int getLonLatx() {
        return m_LonLatx;
    }

    public int getLonLaty() {
        return m_LonLaty;
    }

    public String getDistrict() {
        if (!m_bGotDist) {
            m_bGotDist = true;
        }
        return m_District;
    }

    public String getCity() {
        if (!m_bGotCity) {
            m_bGotCity = true;
        }
        return m_City;
    }

    public String getProvience() {
        if (!m_bGotProv) {
            m_bGotProv = true;
        }
        return m_Provience;
    }

    public String getCountry() {
        // The country is a fixed value, independent of the coordinate.
        return "中国";
    }

    public ArrayList<MapPointEx> getPointList() {
        return m_PointList;
    }

}
