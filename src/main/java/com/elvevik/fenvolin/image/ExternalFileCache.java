/*
 * Disk image cache on external storage: it takes its directory from ImageCache.getExternalCacheDir
 * and reports itself enabled only while that storage is mounted.
 */
package com.elvevik.fenvolin.image;

import android.os.Environment;

public class ExternalFileCache extends DiskImageCache {
	public ExternalFileCache(String cacheDir, String cacheName) {
		super(cacheDir, cacheName);
	}
	
	@Override
	public BitmapCacheEntry put(String key, BitmapCacheEntry value) {
		BitmapCacheEntry cacheValue = super.put(key, value);
		if (cacheValue != null) {
			LOG.debug("has put the image to level3");
		}
		return cacheValue;
	}
	
	@Override
	public Object put(Object key, Object value) {
		return put((String)key, (BitmapCacheEntry)value);
	}
	
	@Override
	public String getCacheDir() {
		// The cacheDir given to the constructor is not used here, and the result is null while
		// external storage is not mounted.
		return ImageCache.getExternalCacheDir();
	}
	
	@Override
	public boolean isEnabled() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
}
