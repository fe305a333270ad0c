/*
 * Creates and keeps one ImageCache per cache name and applies per-name size limits to its two
 * levels. Limits come from a fixed table keyed as cache.<name>.size.level<n>, with 2 MB for any
 * name or level not in it. The caches map is shared by every caller and also serves flushAll and
 * clearMemoryCaches, which act on each registered cache.
 */
package com.elvevik.fenvolin.image;

import com.elvevik.fenvolin.log.Logger;
import com.elvevik.fenvolin.log.LoggerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ImageCacheManager {
	
	private final static Logger log = LoggerFactory.getLogger("cache");
	private final static Map defaultSizes = new HashMap();
	static {
		defaultSizes.put("cache.advertise.size.level1", 2 * 1024 * 1024L);
		defaultSizes.put("cache.advertise.size.level2", 10 * 1024 * 1024L);
		defaultSizes.put("cache.picwall.size.level1", 10 * 1024 * 1024L);
		defaultSizes.put("cache.picwall.size.level2", 20 * 1024 * 1024L);
		defaultSizes.put("cache.shopsnap.size.level1", 3 * 1024 * 1024L);
		defaultSizes.put("cache.shopsnap.size.level2", 6 * 1024 * 1024L);
		defaultSizes.put("cache.babydetail.size.level1", 4 * 1024 * 1024L);
		// A zero limit disables level 2 for this cache, see ImageCache.isLevelEnabled.
		defaultSizes.put("cache.babydetail.size.level2", 0 * 1024 * 1024L);
		defaultSizes.put("cache.babysnap.size.level1", 5 * 1024 * 1024L);
		defaultSizes.put("cache.babysnap.size.level2", 10 * 1024 * 1024L);
		defaultSizes.put("cache.favorite.size.level1", 5 * 1024 * 1024L);
		defaultSizes.put("cache.favorite.size.level2", 10 * 1024 * 1024L);
		defaultSizes.put("cache.themeimg.size.level1", 3 * 1024 * 1024L);
		defaultSizes.put("cache.themeimg.size.level2", 10 * 1024 * 1024L);
		defaultSizes.put("cache.constants.size.level1", 5 * 1024 * 1024L);
		defaultSizes.put("cache.constants.size.level2", 10 * 1024 * 1024L);
		defaultSizes.put("cache.processbitmap.size.level1", 4 * 1024 * 1024L);
		defaultSizes.put("cache.processbitmap.size.level2", 10 * 1024 * 1024L);
	}
	
	private static Map caches = new ConcurrentHashMap();
	
	public static long getSizeLimit(String cacheName, int level) {
		// Example: getSizeLimit("picwall", 2) looks up cache.picwall.size.level2 and gets 20 MB; a
		// name absent from the table gets 2 MB for both levels.
		return lookupSize(cacheName, ".size.level" + level, 2 * 1024 * 1024L);
	}
	
	private static long lookupSize(String cacheName, String sizePostfix, long defaults) {
		// look at cacheName.size and default
		StringBuilder temp = new StringBuilder();
		temp.append("cache.").append(cacheName).append(sizePostfix);
		
		Long size = (Long)defaultSizes.get(temp.toString());
		return (size != null) ? size.longValue() : defaults;
	}
	
	/**
	 * Synchronized so two threads asking for a new name build and configure only one ImageCache;
	 * limits for levels 1 and 2 are set before the cache is published in the map.
	 */
	public static synchronized ImageCache getCache(String cacheName) {
		ImageCache cache = (ImageCache)caches.get(cacheName);
		if (cache == null) {
			cache = new ImageCache(cacheName);
			for (int i = 1; i < 3; i++) {
				long sizeLimit = getSizeLimit(cacheName, i);
				cache.setSizeLimit(sizeLimit, i);
			}
			caches.put(cacheName, cache);
		}
		return cache;
	}
	
	public static void flushAll() {
		ImageCache[] cacheList = getAllCaches();
		for (int i = 0; i < cacheList.length; i++) {
			ImageCache cache = cacheList[i];
			cache.flush();
		}
		log.debug("flush caches");
	}
	
	public static void clearMemoryCaches() {
		ImageCache[] cacheList = getAllCaches();
		for (int i = 0; i < cacheList.length; i++) {
			ImageCache cache = cacheList[i];
			cache.clear();
		}
		log.verbose("has clear the memory cache");
	}
	
	/**
	 * Copies the map's values into an array so callers loop over a fixed snapshot while other
	 * threads may still add caches.
	 */
	private static ImageCache[] getAllCaches() {
		List result = new ArrayList();
		Iterator it = caches.values().iterator();
		while (it.hasNext()) {
			ImageCache each = (ImageCache)it.next();
			result.add(each);
		}
		ImageCache[] cacheList = new ImageCache[result.size()];
		return (ImageCache[])result.toArray(cacheList);
	}
}
