/*
 * Layout that detects horizontal swipes over its children and forwards them to a GestureCallback.
 * dispatchTouchEvent records where each touch starts, and onInterceptTouchEvent takes over a move
 * once it is clearly horizontal and the callback allows it. onTouchEvent then feeds the rest of
 * the gesture to a GestureDetector, whose listener calls notifyBack or notifyForward. With no
 * callback set, touches pass through unchanged.
 */
package com.elvevik.friends;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.view.ViewConfigurationCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

public class BackGestureView extends RelativeLayout {

	public BackGestureView(Context context) {
		super(context);
		touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(context));
		// Field initializers, gestureListener among them, have already run here, so the detector
		// gets a non-null listener.
		this.detector = new GestureDetector(context, this.gestureListener);
	}

	/**
	 * Start of the current touch, updated on every ACTION_DOWN before children see it.
	 */
	private Point downPoint = new Point();

	private BackGestureListener gestureListener = new BackGestureListener(this);

	private int touchSlop;

	private GestureDetector detector;

	private GestureCallback listener;

	public void notifyBack() {
		if (listener != null) {
			listener.onBackSwipe();
		}
	}

	public void notifyForward() {
		if (listener != null) {
			listener.onForwardSwipe();
		}
	}

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            this.downPoint.y = (int) ev.getY();
            this.downPoint.x = (int) ev.getX();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if((listener != null) && (event.getAction() == MotionEvent.ACTION_MOVE)){
			float dx = event.getX() - this.downPoint.x;
			float dy = event.getY() - this.downPoint.y;
			// replay the gesture from its starting point so the detector sees the whole swipe
			MotionEvent ev = MotionEvent.obtain(event);
			ev.setAction(MotionEvent.ACTION_DOWN);
			ev.setLocation(this.downPoint.x, this.downPoint.y);
			try {
				// Rightward moves are checked first. For example, with the down point at x=100, a
				// move to x=160, a y change of 10 and a touch slop of 24, dx=60 beats both |dy|=10
				// and 24/3=8 (integer division), so the swipe is taken if canSwipeBack agrees.
				if((dx > Math.abs(dy)) && (dx > touchSlop / 3) && listener.canSwipeBack(ev)){
					// Returning true after this sends the remaining moves and the up event to
					// onTouchEvent, where the detector completes the fling.
					onTouchEvent(ev);
					return true;
				}
				// Any dominant horizontal move, leftward included, reaches this branch when the
				// back check fails.
				if((Math.abs(dx) > Math.abs(dy)) && (Math.abs(dx) > touchSlop / 3) && (listener.canSwipeForward(ev))){
					onTouchEvent(ev);
					return true;
				}
			}finally{
				// The copy from obtain is returned to the pool on every path, including both early
				// returns.
				ev.recycle();
			}
		}
		return super.onInterceptTouchEvent(event);
	}

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        this.detector.onTouchEvent(ev);
        // Always reports the event as consumed, so this view keeps receiving the gesture after
        // intercepting it.
        return true;
    }

    public void setListener(GestureCallback listener) {
		this.listener = listener;
	}

}
