/*
 * Delivers a finished image load to its listener as a Runnable that can be posted to another
 * thread. simpleCallback picks the two-argument onLoaded; otherwise the three-argument one
 * receives the cached flag.
 */
package com.elvevik.fenvolin.image;

import android.graphics.Bitmap;

final class ImageCallbackRunnable implements Runnable {
    final ImageListener listener;

    final String url;
    final Bitmap bitmap;
    final boolean simpleCallback;
    final boolean cached;

    ImageCallbackRunnable(boolean simpleCallback, ImageListener listener,
            String url, Bitmap bitmap, boolean cached) {
        this.simpleCallback = simpleCallback;
        this.listener = listener;
        this.url = url;
        this.bitmap = bitmap;
        this.cached = cached;
    }

    public void run() {
        try {
            if (simpleCallback) {
                listener.onLoaded(url, bitmap);
            } else {
                listener.onLoaded(url, bitmap, cached);
            }
        } catch (Exception e) {
            // An exception thrown by the listener does not leave run; it is printed, a GC is
            // requested and the memory caches are cleared.
            e.printStackTrace();
            System.gc();
            ImageCacheManager.clearMemoryCaches();
        }
    }
}
