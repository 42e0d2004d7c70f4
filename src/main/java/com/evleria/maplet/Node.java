/*
 * Decodes a road node from bytes in order: its own ID, position, outgoing link IDs, optional
 * adjacent-map and main-map node references, and a traffic-light flag.
 */
package com.evleria.maplet;

import com.evleria.maplet.tools.ByteBuffer;

public class Node extends PathObj {

    public int m_iX;                            // coordinate x
    public int m_iY;                            // coordinate y
    public char[] m_piOutLinkID;            // Link ID集合
    public int m_iAdjNodeMapID;        // 接壤点所对应的MAP ID
    public char m_iAdjNodeID;            // 接壤点对应MAPID上ID
    public int m_iMainMapID;            // 主节点所在主地图MAPID
    public char m_iMainNodeID;            // 主节点对应MAPID上ID
    public boolean m_bLightFlag;            // 是否有红绿灯

    public Node(int mapid, char nodeid, byte[] data) {

        ByteBuffer myBuffer = ByteBuffer.wrap(data);

        m_iMapID = mapid;
        // The node ID comes from the data, not from the nodeid argument.
        m_iObjID = (char) myBuffer.getShort();
        m_iX = myBuffer.getInt();
        m_iY = myBuffer.getInt();
        int iOutLinkCnt = myBuffer.get();

        // A zero count leaves m_piOutLinkID null rather than empty.
        if (iOutLinkCnt > 0) {
            m_piOutLinkID = new char[iOutLinkCnt];
            for (int i = 0; i < iOutLinkCnt; ++i) {
                m_piOutLinkID[i] = (char) myBuffer.getShort();
            }
        }

        m_iAdjNodeMapID = myBuffer.getInt();
        // The node ID short follows only when the map ID is nonzero; a zero map ID leaves the node
        // ID at 0. The main-map pair below follows the same rule.
        if (m_iAdjNodeMapID != 0)
            m_iAdjNodeID = (char) myBuffer.getShort();


        m_iMainMapID = myBuffer.getInt();
        if (m_iMainMapID != 0)
            m_iMainNodeID = (char) myBuffer.getShort();


        m_bLightFlag = (myBuffer.get() != 0);

    }

}
