/*
 * Hands one loaded bitmap, its key and whether it came from cache to a listener when run.
 */
package com.elvevik.fenvolin.image;

import android.graphics.Bitmap;

final class BitmapDeliveryRunnable implements Runnable {
	final String key;
	final Bitmap bitmap;
	final ImageListener listener;
	final boolean fromCache;
	
	BitmapDeliveryRunnable(ImageListener listener, String key, Bitmap bitmap, boolean fromCache) {
		this.listener = listener;
		this.key = key;
		this.bitmap = bitmap;
		this.fromCache = fromCache;
	}
	
	public void run() {
	    try
	    {
	      this.listener.onLoaded(this.key, this.bitmap, this.fromCache);
	    }
	    catch (OutOfMemoryError e)
	    {
	      // An OutOfMemoryError from the listener is absorbed: a collection is requested, every
	      // managed cache is cleared, and the listener is not called again.
	      System.gc();
	      ImageCacheManager.clearMemoryCaches();
	      
	      ImageLoadTask.cacheLog.errorMessage("Warning! out of memory");
	    }
	}
}
