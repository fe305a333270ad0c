/*
 * A single-method hook that ImageLoader and CachedImageLoadTask call on each bitmap before a
 * listener receives it.
 */
package com.elvevik.fenvolin.image;

import android.graphics.Bitmap;

/**
 * Turns a loaded bitmap into the one that is shown (CachedImageLoadTask).
 */
public interface BitmapProcessor {
	Bitmap process(Bitmap bitmap);
}
