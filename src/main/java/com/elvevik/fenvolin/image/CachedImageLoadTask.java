/*
 * Runs a cache lookup as a prioritized task. When the lookup finishes it hands any cached bitmap
 * to the listener and decides whether to start a network load. The callable supplies a
 * BitmapCacheEntry, and done() runs the bitmap through the optional BitmapProcessor and posts it
 * through ImageLoader.postResult. It calls ImageLoader.preloadImage when nothing usable was
 * cached, or when the device is on wifi and the entry is stale. Failures and cancellation are only
 * logged, so in those cases the listener hears nothing from this task.
 */
package com.elvevik.fenvolin.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.elvevik.fenvolin.util.AppContext;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;

/**
 * 用于加载本地图片，如果存在图片，则显示本地图片并且刷新缓存，否则下载新的图片
 * 
 * 
 */
class CachedImageLoadTask extends PrioritizedFutureTask {

    private ImageListener listener;
    private String url;
    private String fileName;
    private Context context;
    private BitmapProcessor processor;
    private long createdTime = System.currentTimeMillis();

    public CachedImageLoadTask(Context context, String url, String fileName,
            ImageListener listener, int priority, Callable callable,
            BitmapProcessor bitmapProcessor) {
        // The cache key is built from fileName, not url, so two urls saved under one fileName
        // share a cache entry.
        super(url, ImageUtils.buildCacheKey(context, fileName), callable);
        this.listener = listener;
        this.url = url;
        this.fileName = fileName;
        this.context = context;
        this.processor = bitmapProcessor;
        // Stored through setPriority so that getPriority() in done() passes the same value on to
        // the network load.
        setPriority(priority);
    }

    @Override
    public int getType() {
        return 2;
    }

    protected void done() {
        super.done();
        if (listener != null) {
            try {
                // done() runs after completion, so get() does not block; it rethrows cancellation
                // or the callable's failure.
                BitmapCacheEntry cachedEntry = (BitmapCacheEntry) get();
                // Read once, so the stale flag passed to the listener and the reload decision
                // below always agree.
                boolean wifi = AppContext.isWifi();
                // 如果存储有图片则显示本地图片
                if (cachedEntry != null && cachedEntry.getBitmap() != null) {
                    Bitmap bitmap = cachedEntry.getBitmap();
                    if (processor != null) {
                        // Only the delivered bitmap comes from the processor; cachedEntry is not
                        // updated with it.
                        bitmap = processor.process(bitmap);
                    }
                    // A cached bitmap is shown first even when stale, so the listener can be
                    // called twice: once here, once after the network load.
                    ImageLoader.postResult(fileName, bitmap, listener, true,
                            wifi && !cachedEntry.isFresh());
                }

                // 如果cache没有找到图片或者需要刷新，则通过网络加载新的图片
                if (cachedEntry == null || cachedEntry.getBitmap() == null || wifi && !cachedEntry.isFresh()) {
                    // fileName goes in as preloadImage's cacheName argument; the listener,
                    // priority and processor carry over unchanged.
                    ImageLoader.preloadImage(context, url, fileName, listener,
                            getPriority(), processor);
                }

            } catch (CancellationException e) {
                // 该任务已经被取消
                ImageLoader.LOG.errorMessage("download image from cache has canced");
            } catch (InterruptedException e) {
                // 该任务加载失败
                ImageLoader.LOG.errorMessage("download image has interrupted");
            } catch (Exception e) {
                // 该任务加载失败
                ImageLoader.LOG.error("can't load image from network，maybe the image is too large", e);
            }
        }
    }

    public void run() {
        super.run();
    }

}
