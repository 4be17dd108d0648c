/*
 * Gives Volley's ImageLoader an in-memory LRU of bitmaps keyed by the string the loader passes,
 * evicting least recently used entries once their total bytes pass the limit.
 */
package com.zendeza.ccbad.cache;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Volley ImageLoader的内存图片缓存：按位图字节数计算的LRU，容量为最大可用内存的1/8。
 */
public class BitmapCache implements ImageLoader.ImageCache {

	private final LruCache<String, Bitmap> cache;

	public BitmapCache() {
		int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		cache = new LruCache<String, Bitmap>(maxSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Row bytes times height: a 100x100 ARGB_8888 bitmap counts 400 x 100 = 40000
				// bytes toward the limit.
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
	}

	@Override
	public Bitmap getBitmap(String url) {
		return cache.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		cache.put(url, bitmap);
	}
}
