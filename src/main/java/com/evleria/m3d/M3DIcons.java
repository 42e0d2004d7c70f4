/*
 * Lazily decodes theme POI bitmaps and caches them by type; reset switches the path and empties
 * the cache.
 */
package com.evleria.m3d;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashMap;

/**
 * 主题中的 POI 图标: 文件为 路径前缀 + 配置类型 + ".png"
 */
public class M3DIcons {
	private String m_Path;
	private HashMap<Integer, Bitmap> m_Icons = new HashMap<Integer, Bitmap>();

	public M3DIcons(Context context, String path) {
		m_Path = path;
	}

	/**
	 * 主题更新后从新路径读取图标
	 */
	public synchronized void reset(String path) {
		m_Path = path;
		m_Icons.clear();
	}

	/**
	 * 没有该图标时返回 null
	 */
	public synchronized Bitmap getIcon(int confType) {
		// The check uses containsKey rather than a null test, so a missing file's null is cached
		// and not retried until reset.
		if (!m_Icons.containsKey(confType)) {
			m_Icons.put(confType, BitmapFactory.decodeFile(m_Path + confType + ".png"));
		}
		return m_Icons.get(confType);
	}
}
