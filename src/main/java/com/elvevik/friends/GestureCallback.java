/*
 * Callbacks and permission checks that BackGestureView uses to decide which horizontal swipes to
 * intercept and report.
 */
package com.elvevik.friends;

import android.view.MotionEvent;

public interface GestureCallback {
	/**
	 * 后退
	 */
	public void onBackSwipe();

	public boolean canSwipeForward(MotionEvent ev);
	
	public  void  onForwardSwipe();
	
	boolean canSwipeBack(MotionEvent ev);
}
