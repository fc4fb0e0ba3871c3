/*
 * Forwards every call to the static `GlobalBitmapCache`, so all instances share one memory cache.
 * Adding ignores a null key or a null bitmap.
 */
package com.qualatec.twmeeting.cache;

import android.graphics.Bitmap;

public class ImageCache  {
	/**
	 * Add a bitmap to memory cache.
	 */
	public void addBitmapToCache(String data, Bitmap value) {
		if (data == null || value == null) {
			return;
		}
		GlobalBitmapCache.addBitmapToCache(data, value);

	}
	public void clearCaches() {
		GlobalBitmapCache.clearCaches();
	}
	public void delBitmapFromCache(String data) {
		GlobalBitmapCache.delBitmapFromCache(data);

	}
	public Bitmap getBitmapFromMemCache(String data) {
		return GlobalBitmapCache.getBitmapFromCache(data);
	}
}
