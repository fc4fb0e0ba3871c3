package com.qualatec.twmeeting.cache;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

public class GlobalBitmapCache {

	private static LruCache<String, Bitmap> mLruCache = null;
	/**
	 * The cache is created on first use and reused after that. Both the add and the get paths call
	 * this first.
	 */
	public static void builderCache(){
		if(mLruCache!=null)return;
		final long maxMemory = Runtime.getRuntime().maxMemory();  
		// Capacity is a tenth of the max heap, capped at 4194304 bytes. A 32 MiB heap gives
		// 3355443, and a 64 MiB heap is capped at 4194304.
		int cacheSize = Math.min(4194304, (int)(maxMemory/10L));//最大使用4M
		mLruCache = new LruCache<String,Bitmap>(cacheSize){

			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Measured in bytes, so it matches the byte-based capacity.
				return value.getRowBytes() * value.getHeight();
			}

			@Override
			protected void entryRemoved(boolean evicted, String key,
					Bitmap oldValue, Bitmap newValue) {
				// Removed or replaced bitmaps are recycled. Callers must stop drawing a bitmap once
				// its key is deleted. Evicted ones (by size, or by clearCaches) may still be shown, so
				// they are left to the garbage collector.
				if (!evicted && oldValue != null && !oldValue.isRecycled()) {
					oldValue.recycle();
				}
			}
		};
	}
	
	public static void addBitmapToCache(String data,Bitmap bitmap) {
		builderCache();
		// An existing key keeps its old bitmap. The new bitmap is neither cached nor recycled.
		if (bitmap != null && mLruCache.get(data) == null) {
			mLruCache.put(data, bitmap);
			Runtime.getRuntime().gc();
		}
	}
	
	public static Bitmap getBitmapFromCache(String data) {
		builderCache();
		return mLruCache.get(data);
	}
	public static void delBitmapFromCache(String data) {//清除缓存
		if (mLruCache!=null) {
			mLruCache.remove(data);
		}	
	}
	public static void clearCaches() {
		if (mLruCache!=null) {
			mLruCache.evictAll();
		}
	}

}
