/*
 * Holds the name and byte cap shared by the cache levels; get and put come from CacheBackend and
 * are left to subclasses such as DiskImageCache.
 */
package com.elvevik.fenvolin.image;

/**
 * A named cache with a size cap; subclasses store the values.
 */
public abstract class CacheItem implements CacheBackend {
	protected String name;
	protected long maxSize;

	public CacheItem(String name, long size) {
		this.name = name;
		this.maxSize = size;
	}

	@Override
	public void setMaxSize(long maxSizeBytes) {
		// A new cap is only stored here; subclasses read it the next time they trim.
		this.maxSize = maxSizeBytes;
	}

	@Override
	public long getMaxSize() {
		return maxSize;
	}
}
