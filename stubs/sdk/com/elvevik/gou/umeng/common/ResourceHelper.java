package com.elvevik.gou.umeng.common;

import android.content.Context;

/**
 * Stand-in for the update SDK's resource lookup: finds the app's resources by type and name, so
 * the SDK code needs no R class. A missing name gives 0.
 */
public class ResourceHelper {

	private final Context context;

	private ResourceHelper(Context context) {
		this.context = context;
	}

	/** Cheap to make, so each call wraps the given context's application context. */
	public static ResourceHelper getInstance(Context context) {
		return new ResourceHelper(context.getApplicationContext());
	}

	private int find(String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public int layout(String name) {
		return find("layout", name);
	}

	public int id(String name) {
		return find("id", name);
	}

	public int string(String name) {
		return find("string", name);
	}

	public int getDrawableId(String name) {
		return find("drawable", name);
	}
}
