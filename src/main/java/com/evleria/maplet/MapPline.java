/*
 * Polyline whose vertex i is (m_pLonLatx[i], m_pLonLaty[i]), plus a direction byte.
 */
package com.evleria.maplet;

/**
 * 折线对象
 */
public class MapPline extends MapObj {
	public byte m_iDirection;
	public int[] m_pLonLatx;
	public int[] m_pLonLaty;
}
