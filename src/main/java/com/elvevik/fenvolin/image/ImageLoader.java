/*
 * Entry point for image loads. display binds a URL to an ImageView, preloadImage fills a named
 * cache for any listener, and getCachedImage reads the cache by the md5 of the URL. Both loading
 * paths wrap an ImageDownloadCallable in an ImageLoadTask and hand it to ThreadPoolManager;
 * postResult is how results cross back to the main thread.
 */
package com.elvevik.fenvolin.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.elvevik.fenvolin.log.Logger;
import com.elvevik.fenvolin.log.LoggerFactory;

/**
 * Shows images from the two-level disk cache or the network. Loads run as ImageLoadTasks on the
 * network pool, and their results reach the listeners on the main thread through mainHandler.
 */
public class ImageLoader {
	public final static Logger LOG = LoggerFactory.getLogger("image");

	/**
	 * Bound to the main looper, so listener callbacks that touch views run on the UI thread.
	 */
	public final static Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Shows defaultResId at once, then the image of url. The view keeps url in its tag, so a
	 * result for a url the view no longer shows is dropped; a failed load leaves the default.
	 */
	public static void display(String cacheName, final String url, final ImageView view, int defaultResId) {
		view.setImageResource(defaultResId);
		// Set before the early return, so an empty url also replaces the tag that an earlier load
		// would match against.
		view.setTag(url);
		if (TextUtils.isEmpty(url)) {
			return;
		}
		ImageListener listener = new ImageListenerAdapter() {
			@Override
			public void onLoaded(String key, Bitmap bitmap) {
				// Routes the two-argument callback through the three-argument one, so both kinds
				// of delivery pass the tag check.
				onLoaded(key, bitmap, false);
			}

			@Override
			public void onLoaded(String key, Bitmap bitmap, boolean fromCache) {
				// Example: a row recycled from url A to url B has tag B, so A's late result fails
				// this test and the view keeps B's image.
				if (url.equals(view.getTag())) {
					view.setImageBitmap(bitmap);
				}
			}
		};
		Context context = view.getContext();
		// display sets no priority, unlike preloadImage.
		ThreadPoolManager.getInstance().execute(new ImageLoadTask(context, cacheName, url, listener,
				new ImageDownloadCallable(context, url)));
	}

	/**
	 * Called as a screen is destroyed: its loads still waiting in the network queue are dropped
	 * (their task keys start with the screen's class name).
	 */
	public static void cancelQueuedLoads(Context context) {
		ThreadPoolManager.getInstance().cancelContextTasks(context, 1);
	}

	public static BitmapCacheEntry getCachedImage(String url, String cacheName) {
		// Looks the entry up by md5(url); a missing entry does not start a load.
		return ImageCacheManager.getCache(cacheName).getWithFallback(ImageUtils.md5(url));
	}

	public static void postResult(String url, Bitmap bitmap, ImageListener listener, boolean cached,
			boolean simpleCallback) {
		// Returns at once; the delivery runs later on the main thread inside
		// ImageCallbackRunnable.
		mainHandler.post(new ImageCallbackRunnable(simpleCallback, listener, url, bitmap, cached));
	}

	/**
	 * Loads url from the network into the cache cacheName; the listener gets the bitmap after
	 * processor (when given) has processed it.
	 */
	public static void preloadImage(Context context, String url, String cacheName, ImageListener listener,
			int priority, final BitmapProcessor processor) {
		ImageListener target = listener;
		if (processor != null) {
			// Only the three-argument onLoaded is overridden, so only bitmaps delivered through it
			// are processed.
			target = new ForwardingImageListener(listener) {
				@Override
				public void onLoaded(String key, Bitmap bitmap, boolean fromCache) {
					super.onLoaded(key, processor.process(bitmap), fromCache);
				}
			};
		}
		ImageLoadTask task = new ImageLoadTask(context, cacheName, url, target, new ImageDownloadCallable(context, url));
		// Set before execute, so the task already has its priority when the pool queues it.
		task.setPriority(priority);
		ThreadPoolManager.getInstance().execute(task);
	}
}
