/*
 * Axis-aligned bounding box in integer longitude and latitude, with the start fields as the
 * minimum corner and the end fields as the maximum. Callers grow it with the ext2inc overloads and
 * test it with intersect and include.
 */
package com.evleria.maplet;

public class MapEnvelope {
    public int m_iStartLon; // A 以经度计的 地理空间x维坐标
    public int m_iStartLat; // A 以纬度计的 地理空间y维坐标
    public int m_iEndLon; // A 以经度计的 地理空间右上角x维坐标
    public int m_iEndLat; // A 以纬度计的 地理空间右上角y维坐标

    /**
     * Starts inverted, with start at the largest int and end at the smallest, so the first ext2inc
     * comparisons move every edge to the added value.
     */
    public MapEnvelope() {
        m_iStartLon = Integer.MAX_VALUE;
        m_iStartLat = Integer.MAX_VALUE;
        m_iEndLon = Integer.MIN_VALUE;
        m_iEndLat = Integer.MIN_VALUE;
    }

    public MapEnvelope(MapEnvelope env) {
        m_iStartLon = env.m_iStartLon;
        m_iStartLat = env.m_iStartLat;
        m_iEndLon = env.m_iEndLon;
        m_iEndLat = env.m_iEndLat;
    }

    /**
     * A box covering a single point; include returns false for that very point, because include is
     * strict.
     */
    public MapEnvelope(int lon, int lat) {
        m_iStartLon = lon;
        m_iStartLat = lat;
        m_iEndLon = lon;
        m_iEndLat = lat;
    }

    /**
     * 两个区域是否有交集
     *
     * @param other
     * @return
     */
    public boolean intersect(MapEnvelope other) {
        // Edges count here: boxes that only touch along a side or at a corner still intersect.
        return (other != null) && (m_iStartLat <= other.m_iEndLat
                && m_iStartLon <= other.m_iEndLon && m_iEndLat >= other.m_iStartLat
                && m_iEndLon >= other.m_iStartLon);
    }

    /**
     * 获取包围区域面积
     *
     * @return 包围区域面积
     */
    public int area() {
        return ((m_iEndLon - m_iStartLon) * (m_iEndLat - m_iStartLat));
    }

    /**
     * 区域是否包括引入点包括返回true,否则返回false
     *
     * @param pLonLat 引入点
     * @return 是否包括引入点 包括返回true, 否则返回false
     */
    public boolean include(MapCoordinate pLonLat) {
        // Strict comparisons put boundary points outside. Example: a box spanning 0 to 10 on both
        // axes returns false for (10, 5) and true for (5, 5).
        return (pLonLat != null) && (m_iStartLon < pLonLat.x
                && m_iEndLon > pLonLat.x && m_iStartLat < pLonLat.y && m_iEndLat > pLonLat.y);
    }

    /**
     * 区域是否包括经度, 纬度对应的点包括返回true,否则返回false
     *
     * @param lon 经度
     * @param lat 纬度
     * @return 是否包括经度, 纬度对应的点包括返回true,否则返回false
     */
    public boolean include(int lon, int lat) {
        return (m_iStartLon < lon && m_iEndLon > lon && m_iStartLat < lat && m_iEndLat > lat);
    }

    /**
     * 将参数env2的所包含的区域包括在当前区域中
     *
     * @param env2
     */
    public void ext2inc(MapEnvelope env2) {
        if (env2 != null) {
            // An all-zero box is treated as unset and first copied from env2, so the origin does
            // not stay as a corner.
            if ((m_iEndLat == 0 && m_iEndLon == 0 && m_iStartLat == 0 && m_iStartLon == 0)) {
                m_iEndLat = env2.m_iEndLat;
                m_iEndLon = env2.m_iEndLon;
                m_iStartLat = env2.m_iStartLat;
                m_iStartLon = env2.m_iStartLon;
            }
            if (m_iStartLon > env2.m_iStartLon)
                m_iStartLon = env2.m_iStartLon;
            if (m_iStartLat > env2.m_iStartLat)
                m_iStartLat = env2.m_iStartLat;
            if (m_iEndLon < env2.m_iEndLon)
                m_iEndLon = env2.m_iEndLon;
            if (m_iEndLat < env2.m_iEndLat)
                m_iEndLat = env2.m_iEndLat;
        }
    }

    /**
     * 当前区域中包括引入点
     *
     * @param p 引入点
     */
    public void ext2inc(MapCoordinate p) {
        if (p != null) {
            // The same all-zero rule applies here: an unset box collapses onto p before the min
            // and max updates.
            if ((m_iEndLat == 0 && m_iEndLon == 0 && m_iStartLat == 0 && m_iStartLon == 0)) {
                m_iEndLat = p.y;
                m_iEndLon = p.x;
                m_iStartLat = p.y;
                m_iStartLon = p.x;
            }
            if (m_iStartLon > p.x)
                m_iStartLon = p.x;
            if (m_iStartLat > p.y)
                m_iStartLat = p.y;
            if (m_iEndLon < p.x)
                m_iEndLon = p.x;
            if (m_iEndLat < p.y)
                m_iEndLat = p.y;
        }
    }

    /**
     * 当前区域中包括经度纬度引入点
     *
     * @param px 经度
     * @param py 纬度
     */
    public void ext2inc(int px, int py) {
        if ((m_iEndLat == 0 && m_iEndLon == 0 && m_iStartLat == 0 && m_iStartLon == 0)) {
            m_iEndLat = py;
            m_iEndLon = px;
            m_iStartLat = py;
            m_iStartLon = px;
        }
        if (m_iStartLon > px)
            m_iStartLon = px;
        if (m_iStartLat > py)
            m_iStartLat = py;
        if (m_iEndLon < px)
            m_iEndLon = px;
        if (m_iEndLat < py)
            m_iEndLat = py;
    }

    @Override
    public String toString() {
        return "m_iStartLon=" + m_iStartLon + " m_iStartLat="
                + m_iStartLat + " m_iEndLon=" + m_iEndLon + " m_iEndLat=" + m_iEndLat;
    }

}
