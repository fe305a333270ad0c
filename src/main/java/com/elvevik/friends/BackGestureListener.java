/*
 * Turns flings seen on a BackGestureView into back or forward notifications. Only onFling acts;
 * every other gesture callback returns false or does nothing, so the detector leaves taps, presses
 * and scrolls alone.
 */
package com.elvevik.friends;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.elvevik.fenvolin.util.AppContext;

class BackGestureListener implements GestureDetector.OnGestureListener {

	final BackGestureView view;

	BackGestureListener(BackGestureView view) {
		this.view = view;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A fling must cover more than a fifth of the screen width horizontally, e.g. 216 px on a
		// 1080 px screen; vertical distance and velocity play no part.
		int threshold = (int) (AppContext.getScreenWidth(AppContext
				.getContext()) * 0.2F);
		boolean isXSlide = false;// 是否横向滑动
		// If either event is missing, no swipe is reported and false is returned.
		if (e1 != null && e2 != null) {
			if (e2.getX() - e1.getX() > threshold) {// 向右滑动
				isXSlide = true;
				this.view.notifyBack();
			} else if (e1.getX() - e2.getX() > threshold) {// 向左滑动
				isXSlide = true;
				this.view.notifyForward();
			}
		}
		return isXSlide;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
}
