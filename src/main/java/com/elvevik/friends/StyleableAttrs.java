package com.elvevik.friends;

public final class StyleableAttrs {

	public static final int[] attrs = new int[] { 2130771968, 2130771969 };
	
}
