/*
 * Callback that compares two objects and returns a signed int order.
 */
package com.evleria.maplet.tools;

/**
 * ArrayList.sort 用的比较器: 小于 0 表示 obj1 排在前面
 */
public interface Comparor {
	public int compare(Object obj1, Object obj2);
}
