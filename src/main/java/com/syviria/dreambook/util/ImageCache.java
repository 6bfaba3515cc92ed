/*
 * Keeps decoded Bitmaps in a process-wide in-memory LRU cache keyed by string and sized in bytes
 * rather than by entry count. getInstance creates the single instance on demand. clearCache
 * empties the cache and drops both it and the instance. After that, an old reference ignores adds
 * and returns null from lookups, so callers need to go through getInstance again.
 */
package com.syviria.dreambook.util;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

public class ImageCache {
	/**
	 * 10 × 1024 × 1024 = 10,485,760 bytes. A 100×100 ARGB_8888 bitmap takes 40,000 bytes, so about
	 * 262 of them fit before least recently used entries are evicted.
	 */
	private static final int DEFAULT_MEM_CACHE_SIZE = 1024 * 1024 * 10;
	
	private static ImageCache mInstance = null;
	private LruCache<String, Bitmap> mMemoryCache = null;
	
	private ImageCache() {
		// mMemoryCache is still null at this point, so this call changes nothing.
		clearCache();
		
		mMemoryCache = new LruCache<String, Bitmap>(DEFAULT_MEM_CACHE_SIZE) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return getBitmapSize(value);
			}
		};
	}
	
	public static synchronized ImageCache getInstance() {
		if (mInstance == null) {
			mInstance = new ImageCache();
		}
		
		return mInstance;
	}
	
	/**
	 * 添加Bitmap到缓存中。
	 * 
	 * @param bitmap
	 *            Bitmap。
	 */
	public void addBitmapToCache(String key, Bitmap bitmap) {
		if (TextUtils.isEmpty(key) || bitmap == null) {
			return;
		}
		// An existing entry for the key is kept and the new bitmap is ignored, so the first bitmap
		// stored under a key wins. The lookup also marks that entry as recently used.
		if (mMemoryCache != null && mMemoryCache.get(key) == null){
			mMemoryCache.put(key, bitmap);
		}
	}
	
	/**
	 * 从缓存中获取图片。
	 * 
	 * @param key
	 *            图片Key。
	 * @return Bitmap。
	 */
	public Bitmap getBitmapFromMemCache(String key) {
		if (mMemoryCache != null) {
			final Bitmap memBitmap = mMemoryCache.get(key);
			
			if (memBitmap != null) {
				return memBitmap;
			}
		}
		
		return null;
	}
	
	/**
	 * 获取Bitmap大小。
	 * 
	 * @param bitmap
	 *            Bitmap。
	 * @return int Bitmap Size。
	 */
	@SuppressLint("NewApi")
	private static int getBitmapSize(Bitmap bitmap) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
			return bitmap.getByteCount();
		} else {
			// Row stride in bytes times height; for the 100×100 example this is 400 × 100 =
			// 40,000.
			return bitmap.getRowBytes() * bitmap.getHeight();
		}
	}
	
	/**
	 * 清空缓存区。
	 */
	public void clearCache() {
		// When the cache is already null this is a no-op, so a second call in a row does nothing.
		if (mMemoryCache != null) {
			mMemoryCache.evictAll();
			// The emptied instance is dropped, so the next getInstance builds a new cache.
			mMemoryCache = null;
			mInstance = null;
		}
	}
}
