/*
 * Reads one point record from the buffer in a fixed order: int ID, short type, entry x and y and
 * exit x and y as ints, short road ID, then a name length byte and the name. A length of zero or
 * less leaves the name unset.
 */
package com.evleria.maplet;

import com.evleria.maplet.tools.ByteBuffer;

public class MapPoint extends MapObj {

    public int m_ID;    // 1~1000长度  IDVAR  两个word， 高位为地图ID 低位为山岭ID
    public int m_pLonLatx;                // Coordinate 进入点x
    public int m_pLonLaty;                // Coordinate 进入点y
    public int m_pE_LonLatx;                // Coordinate 出口点x
    public int m_pE_LonLaty;                // Coordinate 出口点y

    //ROADID的缺省值为0xffff，即65535。表示为普通山岭
    public int m_Road;                // ROADID//临接方向，高位是道路地图ID，低位是道路ID

    public MapPoint() {
        super();
    }

    public MapPoint(ByteBuffer myBuffer) {
        m_ID = myBuffer.getInt();
        m_iConfType = myBuffer.getShort();
        m_pLonLatx = myBuffer.getInt();
        m_pLonLaty = myBuffer.getInt();
        m_pE_LonLatx = myBuffer.getInt();
        m_pE_LonLaty = myBuffer.getInt();
        m_Road = myBuffer.getShort();
        int namelength = myBuffer.get();
        if (namelength > 0)
            m_pName = myBuffer.getUNIString(namelength);
    }

}
