package com.evleria.tools;

/**
 * 与 maplet.tools.ApnInfo 同一行 APN 数据, 供本包的 ApnHelper 使用
 */
public class ApnInfo extends com.evleria.maplet.tools.ApnInfo {
}
