/*
 * Two-level disk cache of BitmapCacheEntry values for one cache name: level 1 lives in the app's
 * internal cache directory, level 2 on external storage. A level counts as enabled only while its
 * backend's size limit is above zero, so a limit of 0 switches it off. Reads try level 1, then
 * level 2, and copy a level-2 hit back into level 1. Writes go to every enabled level.
 * ImageCacheManager sets both limits right after construction.
 */
package com.elvevik.fenvolin.image;

import android.content.Context;

import com.elvevik.fenvolin.log.Logger;
import com.elvevik.fenvolin.log.LoggerFactory;
import com.elvevik.fenvolin.util.AppContext;

import java.io.File;

public class ImageCache extends CacheItem {
	private final static Logger log = LoggerFactory.getLogger("cache");

	public final static String CACHE_DIR = "friends" + File.separator + "cache";

	private CacheBackend internalCache;
	private CacheBackend externalCache;

	public ImageCache(String cacheName) {
		super(cacheName, 2 * 1024 * 1024L);
		internalCache = new DiskImageCache(getInternalCacheDir(), cacheName);
		externalCache = new ExternalFileCache(getExternalCacheDir(), cacheName);
	}
	
	/**
	 * Levels other than 1 and 2 map to null, which getSizeLimit reports as 0 and setSizeLimit
	 * ignores.
	 */
	private CacheBackend getLevelCache(int level) {
		CacheBackend levelCache = null;
		switch(level) {
		case 1:
			levelCache = this.internalCache;
			break;
		case 2:
			levelCache = this.externalCache;
			break;
		}
		return levelCache;
	}
	
	public static String getInternalCacheDir() {
		Context app = AppContext.getContext();
		return app.getCacheDir().getAbsolutePath();
	}

	/**
	 * Returns null while external storage is not mounted, otherwise the storage root followed by
	 * CACHE_DIR.
	 */
	public static String getExternalCacheDir() {
		String path = ImageUtils.getExternalStoragePath();
		if (path != null) {
			path += File.separator + CACHE_DIR;
		}
		return path;
	}
	
	private boolean isCacheEnabled() {
		return true;
	}
	
	public BitmapCacheEntry getFromInternal(String key) {
		BitmapCacheEntry data = null;
		if (key != null && isLevelEnabled(1)) {
			long stime = System.currentTimeMillis();
			data = (BitmapCacheEntry)internalCache.get(key);
			if (data != null) {
				log.verbose("obtain object from cache2，time:" + (System.currentTimeMillis() - stime));
			}
		}
		return data;
	}

	/**
	 * Writes to level 1, and to level 2 where it is enabled. synchronized serializes writers on
	 * this instance.
	 */
	public synchronized BitmapCacheEntry putToInternal(String key, BitmapCacheEntry data) {
		if (key == null && data == null) {
			return null;
		}

		if (isLevelEnabled(1)) {
			internalCache.put(key, data);
		}
		if (isLevelEnabled(2)) {
			externalCache.put(key, data);
		}
		return data;
	}

	@Override
	public Object get(Object key) {
		return getWithFallback((String)key);
	}

	@Override
	public Object put(Object key, Object value) {
		return putToInternal((String)key, (BitmapCacheEntry)value);
	}
	
	public void setSizeLimit(long sizeLimit, int level) {
		CacheBackend levelCache = getLevelCache(level);
		if (levelCache != null) {
			levelCache.setMaxSize(sizeLimit);
		}
	}
	
	public boolean isLevelEnabled(int level) {
		// Example: the babydetail cache gets a level-2 limit of 0 from ImageCacheManager, so level
		// 2 is off and its reads and writes skip external storage.
		return getSizeLimit(level) > 0;
	}

	public long getSizeLimit(int level) {
		CacheBackend levelCache = getLevelCache(level);
		return levelCache != null ? levelCache.getMaxSize() : 0;
	}
	 
	public BitmapCacheEntry getFromExternal(String key) {
		BitmapCacheEntry data = null;
		if (key != null && isLevelEnabled(2)) {
			long stime = System.currentTimeMillis();
			data = (BitmapCacheEntry)externalCache.get(key);
			if (data != null) {
				log.verbose("obtain object from cache3，time:" + (System.currentTimeMillis() - stime));
			}
		}
		return data;
		
	}

	public BitmapCacheEntry getWithFallback(String key) {
		BitmapCacheEntry data = getFromInternal(key);
		if (data == null) {
			data = getFromExternal(key);
			//如果内存缓存被禁用，则不保存内存缓存初始值
			if (data != null && isCacheEnabled() && isLevelEnabled(1) && data.getBitmap() != null) {
				// Only a hit that actually holds a bitmap is copied up, so an entry without one is
				// never promoted.
				internalCache.put(key, data);
			}
		}
		return data;
	}

	public void clear() {
	}
	  
	public void flush() {
		// Both backends are DiskImageCache instances, since ExternalFileCache extends it, so the
		// casts hold; disabled levels are skipped.
		if (isLevelEnabled(1)) {
			((DiskImageCache) internalCache).flushAsync();
		}
		if (isLevelEnabled(2)) {
			((DiskImageCache) externalCache).flushAsync();
		}
	}
}
