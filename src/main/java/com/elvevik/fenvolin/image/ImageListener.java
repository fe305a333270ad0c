/*
 * Callbacks for an image request: success with or without a from-cache flag, and failure by URL.
 */
package com.elvevik.fenvolin.image;

import android.graphics.Bitmap;

public interface ImageListener {
    public void onLoaded(String url, Bitmap bitmap);
    public void onLoaded(String url, Bitmap bitmap, boolean fromCache);
    public void onError(String url);
}
