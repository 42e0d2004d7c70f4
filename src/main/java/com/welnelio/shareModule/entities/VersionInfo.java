/*
 * Plain holder for an update-check reply; every field, the flags included, is kept as a string.
 */
package com.welnelio.shareModule.entities;

/**
 * 版本更新信息
 */
public class VersionInfo {
	public String isoptional;// 是否可选更新("0"为强制)
	public String path;// 安装包地址
	public String version;
	public String desc;
	public String result;// enable:有新版本 disable:已是最新
}
