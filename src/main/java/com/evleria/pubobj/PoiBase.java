/*
 * Mutable POI value with public fields; the shorter constructors chain down, leaving tel null and
 * id 0 when they are omitted.
 */
package com.evleria.pubobj;

/**
 * 地图上的一个点: 名称、地址、电话, 地图坐标 x, y (经纬度乘以 3600000) 与列表中的 id
 */
public class PoiBase {
	public String name;
	public String address;
	public String tel;
	public int x;
	public int y;
	public int id;

	public PoiBase(String name, String address, int x, int y) {
		this(name, address, null, x, y);
	}

	public PoiBase(String name, String address, String tel, int x, int y) {
		this(name, address, tel, x, y, 0);
	}

	public PoiBase(String name, String address, String tel, int x, int y, int id) {
		this.name = name;
		this.address = address;
		this.tel = tel;
		this.x = x;
		this.y = y;
		this.id = id;
	}
}
