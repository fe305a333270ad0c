/*
 * Receives an update check's status code and its info, possibly null.
 */
package com.elvevik.gou.umeng.a;

public interface ResultListener{
	void onResult(int status, UpdateInfo info);
}
