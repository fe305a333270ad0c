/*
 * Holds the attribute ids R.attr.scale and R.attr.scaleMode in a fixed two-element array.
 */
package com.elvevik.friends;

public final class StyleableAttrs {

	public static final int[] attrs = new int[] { R.attr.scale, R.attr.scaleMode };
	
}
