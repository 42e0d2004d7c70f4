/*
 * Identifies a road-network object by a map ID and a char-typed object ID.
 */
package com.evleria.maplet;

/**
 * 路网对象: 所在地图 ID 与对象 ID
 */
public class PathObj {
	public int m_iMapID;
	public char m_iObjID;
}
