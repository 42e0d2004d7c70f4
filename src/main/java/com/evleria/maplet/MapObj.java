/*
 * Plain data holder: public int m_iConfType and String m_pName, no methods.
 */
package com.evleria.maplet;

/**
 * 地图对象: 配置类型与名称
 */
public class MapObj {
	public int m_iConfType;
	public String m_pName;
}
