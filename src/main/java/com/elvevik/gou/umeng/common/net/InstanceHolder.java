/*
 * Holds one shared Constants instance, created when the class initializes.
 */
package com.elvevik.gou.umeng.common.net;

class InstanceHolder {
	public static final Constants instance = new Constants();

}
