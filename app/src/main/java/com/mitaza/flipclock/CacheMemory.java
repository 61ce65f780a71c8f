/*
 * Keeps one process-wide LRU cache of bitmaps keyed by string, created lazily by getInstance.
 * Entries are weighed in kilobytes against a 4096 KB budget. cacheBitmap stores a bitmap only when
 * its key is absent and the bitmap is not null, empty or blank, so the first stored bitmap for a
 * key stays until evicted.
 */
package com.mitaza.flipclock;

import android.graphics.Bitmap;
import android.util.LruCache;

public class CacheMemory {
	private static CacheMemory instance;
	/**
	 * The capacity of 4 * 1024 is in the unit sizeOf returns, kilobytes, so the budget is about 4
	 * MB. A bitmap under 1024 bytes weighs 0.
	 */
	private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			4 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return sizeOfBitmap(key, value);
		}

		protected int sizeOfBitmap(String key, Bitmap bitmap) {
			int bytes = bitmap.getByteCount();
			int kilobytes = bytes / 1024;
			return kilobytes;
		}
	};

	protected CacheMemory() {
	}

	public static CacheMemory getInstance() {
		if (instance == null) {
			instance = new CacheMemory();
		}
		return instance;
	}

	public void cacheBitmap(String key, Bitmap bitmap) {
		if (getBitmap(key) == null && !isUnusableBitmap(bitmap))
			cache.put(key, bitmap);
	}

	public Bitmap getBitmap(String key) {
		return cache.get(key);
	}

	private boolean isUnusableBitmap(Bitmap testBitmap) {
		if (testBitmap == null) return true;
		if (testBitmap.getWidth() == 0) return true;
		if (testBitmap.getHeight() == 0) return true;
		if (testBitmap.getConfig() == null) return true;
		// A freshly created bitmap of the same size and config has all pixels zero, so sameAs
		// rejects an image whose pixels are all zero.
		Bitmap blank = Bitmap.createBitmap(testBitmap.getWidth(),
				testBitmap.getHeight(), testBitmap.getConfig());
		return testBitmap.sameAs(blank);
	}
}
