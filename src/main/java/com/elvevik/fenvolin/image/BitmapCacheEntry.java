/*
 * Holds one cached bitmap with integer flags; the entry counts as fresh only when the flags are
 * zero.
 */
package com.elvevik.fenvolin.image;

import android.graphics.Bitmap;

public class BitmapCacheEntry implements CacheValue {
	private Bitmap bitmap;
	private int flags;
	
	public BitmapCacheEntry(Bitmap bitmap, int flags) {
		this.bitmap = bitmap;
		this.flags = flags;
	}
	
	public Bitmap getBitmap() {
		return bitmap;
	}
	
	public boolean isFresh() {
		return this.flags == 0;
	}
	
	public int getFlags() {
		return this.flags;
	}
}
