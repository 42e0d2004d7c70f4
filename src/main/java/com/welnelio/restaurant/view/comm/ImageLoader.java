/*
 * DisplayImage runs on the UI thread. On a map miss it starts one thread per call that runs
 * getBitmap and posts the bitmap back through Activity.runOnUiThread, where it is cached and
 * passed to show. Callers must set the ImageView's tag to the URL beforehand, because show draws
 * nothing otherwise.
 */
package com.welnelio.restaurant.view.comm;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;

/**
 * 图片异步加载：先取内存缓存，再取文件缓存，最后从网络下载。
 * 图片只显示在tag仍为该地址的ImageView上（列表行被复用时不会显示错图）。
 */
public class ImageLoader {

	/** 只在主线程读写 */
	private HashMap<String, Bitmap> mCache = new HashMap<String, Bitmap>();
	private File mCacheDir;

	public ImageLoader(Context context) {
		// Created once here; clearCache empties it but keeps the folder.
		mCacheDir = new File(context.getCacheDir(), "images");
		mCacheDir.mkdirs();
	}

	/**
	 * 先显示stubId的默认图片，再加载url的图片
	 */
	public void DisplayImage(String url, Activity activity, ImageView imageView,
			int stubId, View progress) {
		imageView.setImageResource(stubId);
		DisplayImage(url, activity, imageView, progress);
	}

	/**
	 * @param progress
	 *            加载中显示的控件，图片显示后隐藏；可为null
	 */
	public void DisplayImage(final String url, final Activity activity,
			final ImageView imageView, final View progress) {
		Bitmap bitmap = mCache.get(url);
		if (bitmap != null) {
			show(url, imageView, bitmap, progress);
			return;
		}
		new Thread() {
			@Override
			public void run() {
				final Bitmap loaded = getBitmap(url);
				if (loaded == null) {
					// If the download fails or the file cannot be decoded, nothing is posted, so
					// the stub image and progress view stay as they were.
					return;
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mCache.put(url, loaded);
						show(url, imageView, loaded, progress);
					}
				});
			}
		}.start();
	}

	private void show(String url, ImageView imageView, Bitmap bitmap, View progress) {
		if (url.equals(imageView.getTag())) {
			imageView.setImageBitmap(bitmap);
			if (progress != null) {
				progress.setVisibility(View.GONE);
			}
		}
	}

	private Bitmap getBitmap(String url) {
		// Files are named by the URL's hashCode, so the same URL always maps to the same file.
		File file = new File(mCacheDir, String.valueOf(url.hashCode()));
		try {
			if (!file.exists()) {
				InputStream is = new URL(url).openStream();
				OutputStream os = new FileOutputStream(file);
				CommTools.CopyStream(is, os);
				os.close();
				is.close();
			}
			return BitmapFactory.decodeFile(file.getPath());
		} catch (Exception e) {
			e.printStackTrace();
			// Deleting the file means a partial download is not taken as cached next time.
			file.delete();
			return null;
		}
	}

	/**
	 * 清空内存缓存和文件缓存
	 */
	public void clearCache() {
		mCache.clear();
		File[] files = mCacheDir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}
}
