/*
 * Wraps a cache lookup for one URL and key so an executor can run it; call returns the
 * BitmapCacheEntry from ImageLoader.getCachedImage as an Object.
 */
package com.elvevik.fenvolin.image;

import java.util.concurrent.Callable;

final class LoadImageCallable implements Callable {
	final String url;
	final String key;
	
	LoadImageCallable(String url, String key) {
		this.url = url;
		this.key = key;
    }
	
	public BitmapCacheEntry load() {
		return ImageLoader.getCachedImage(url, key);
	}
	
	@Override
	public Object call() {
		return load();
	}

}
