/*
 * One waiting listener, the cache name its image is stored under, and the task that created it.
 */
package com.elvevik.fenvolin.image;

class LoadRequest {
	final ImageLoadTask owner;
	
	String key;
	ImageListener listener;
	
	LoadRequest(ImageLoadTask owner)
	{
		this.owner = owner;
	}
}
