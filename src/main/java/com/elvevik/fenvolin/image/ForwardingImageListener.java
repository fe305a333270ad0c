/*
 * Wraps an ImageListener and passes each callback through unchanged. Both onLoaded variants are
 * dropped silently when the wrapped listener is null, and createdTime holds the construction time
 * in milliseconds.
 */
package com.elvevik.fenvolin.image;

import android.graphics.Bitmap;

class ForwardingImageListener implements ImageListener {
    ImageListener delegate;
    long createdTime = System.currentTimeMillis();

    public ForwardingImageListener(ImageListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onLoaded(String url, Bitmap bitmap) {
        if(delegate != null) {
            delegate.onLoaded(url, bitmap);
        }
    }

    @Override
    public void onLoaded(String url, Bitmap bitmap, boolean fromCache) {
        if(delegate != null) {
            delegate.onLoaded(url, bitmap, fromCache);
        }
    }

    public void onError(String url) {
        delegate.onError(url);
    }

}
