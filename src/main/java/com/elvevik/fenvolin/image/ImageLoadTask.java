/*
 * Loads one image URL for a listener, first from the named cache and otherwise through the wrapped
 * download callable. Concurrent loads of the same URL share one download: a later task attaches
 * its LoadRequest to the task already registered in pendingTasks and returns without downloading.
 * When the download finishes, done() sends the bitmap or an error to the owning listener and every
 * subscriber, and on success stores the entry in each distinct cache they named. Cache lookups and
 * stores use the MD5 of the URL as key; pendingTasks uses the raw URL.
 */
package com.elvevik.fenvolin.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.elvevik.fenvolin.log.Logger;
import com.elvevik.fenvolin.log.LoggerFactory;
import com.elvevik.fenvolin.util.AppContext;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;

public class ImageLoadTask extends ListenableTask {
	final static Logger cacheLog = LoggerFactory.getLogger("cache");
	
	private LoadRequest request;
	private String url;
	private boolean fromCache = false;
	private List subscribers;//不要new，保持null
	
	/**
	 * Maps a URL to a weak reference to the task downloading it, guarded by lock. A cleared
	 * reference counts as no task, so a new download starts.
	 */
	private final static Map pendingTasks = new HashMap(4);
	private final static Object lock = new Object();
	
	public ImageLoadTask(Context context, String cacheName, String url, ImageListener listener, ImageDownloadCallable callback) {
		super(context, cacheName, ImageUtils.buildCacheKey(context, url), callback);
		this.url = url;
		this.request = new LoadRequest(this);
		this.request.key = cacheName;
		this.request.listener = listener;
		this.fromCache = false;
	}
	
	@Override
	public void run() {
		final LoadRequest current = this.request;
		final String url = this.url;
		if (current != null && current.listener != null) {
			ImageCache cache = ImageCacheManager.getCache(current.key);
			if (cache != null) {
				BitmapCacheEntry cachedValue = cache.getWithFallback(ImageUtils.md5(url));
				// When fresh caches are required, an entry with nonzero flags is ignored and the
				// image is downloaded again.
				boolean checkExpire = AppContext.isFreshCacheRequired();
				if (cachedValue != null && current.listener != null
					&& cachedValue.getBitmap() != null
					&& (!checkExpire || cachedValue.isFresh())) {
					deliverBitmap(url, cachedValue.getBitmap(), current.listener, true);
					// Marks the task as served so done() does nothing for it.
					this.fromCache = true;
					cacheLog.debug("IMAGE DOWNLOAD fromCache:(" + url + ")");
					return ;
				}	
			}
			
			synchronized (lock)	{
				WeakReference weak = (WeakReference)pendingTasks.get(url);
				ImageLoadTask task = null;
				if (weak != null) {
					task = (ImageLoadTask)weak.get();
				}
				
				if (task != null) {
					// Dropping request and setting fromCache leave done() nothing to do for this
					// task; the owning task notifies this subscriber.
					this.request = null;
					List subscribers = task.subscribers;
					if (subscribers == null) {
						subscribers = new ArrayList(2);
						task.subscribers = subscribers;
					}
					subscribers.add(current);
					cacheLog.debug("IMAGE DOWNLOAD hasTask:(" + url + "),taskCount:" + subscribers.size());
					this.fromCache = true;
					return ;
				}
				
				pendingTasks.put(url, new WeakReference(this));
			}
		}
		
		super.run();
	}
	
	private static void deliverBitmap(final String url, final Bitmap bitmap, final ImageListener listener, final boolean fromCache) {
	    ImageLoader.mainHandler.post(new BitmapDeliveryRunnable(listener, url, bitmap, fromCache));
	}
	
	/**
	 * Type 1 sends this task to ThreadPoolManager's network executor.
	 */
	@Override
	public int getType() {
		return 1;
	}
	
	@Override
	protected void done() {
		final LoadRequest current = this.request;
		final String url = this.url;
		if (!this.fromCache && current != null && current.listener != null) {
			BitmapCacheEntry data = null;
			try {
				data = (BitmapCacheEntry)get();
			}
			catch (InterruptedException e) {
				cacheLog.errorMessage("download image has interrupted");
			}
			catch (Exception e) {
				cacheLog.error("can't load image from network:[" + url + "]", e);
			}
			
			synchronized (lock) {
				// Removed under the same lock that adds subscribers, so once this returns no other
				// task can join and the list read below is final.
				pendingTasks.remove(url);
			}
			
			List subscribers = this.subscribers;
			try	{
				// Null covers a failed, interrupted or cancelled get() and a null result, as does an
				// entry without a bitmap. Every waiting listener gets onError.
				if (data == null || data.getBitmap() == null) {
					// Errors are reported on the calling thread, while bitmaps are posted to the
					// main handler.
					current.listener.onError(url);
					if (subscribers != null) {
						Iterator it = subscribers.iterator();
						while (it.hasNext()) {
							LoadRequest subscriber = (LoadRequest)it.next();
							subscriber.listener.onError(url);
						}
					}
				}
				else {
					if (data.getBitmap() != null) {
						deliverBitmap(url, data.getBitmap(), current.listener, false);
						if (subscribers != null) {
							Iterator it = subscribers.iterator();
							while (it.hasNext()) {
								LoadRequest subscriber = (LoadRequest)it.next();
								deliverBitmap(url, data.getBitmap(), subscriber.listener, false);
							}
						}
					}
					
					// A set, so a cache named by several requests is written only once.
					Set keys = new HashSet(3);
					keys.add(current.key);
					if (subscribers != null) {
						Iterator it = subscribers.iterator();
						while (it.hasNext()) {
							LoadRequest subscriber = (LoadRequest)it.next();
							keys.add(subscriber.key);
						}
					}
					
					Iterator it = keys.iterator();
					while (it.hasNext()) {
						String key = (String)it.next();
						ImageCache cache = ImageCacheManager.getCache(key);
						if (cache != null && data.getBitmap() != null) {
							// Stored under the same md5 key that run() looks up.
							cache.putToInternal(ImageUtils.md5(url), data);
						}
					}
				}
			}
			catch (CancellationException e)	{
				cacheLog.errorMessage("download image from network has canced");
			}
			catch (Exception e)	{
				cacheLog.error("can't load image from network:[" + url + "]", e);
			}
		}
	}
}
