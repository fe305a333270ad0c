/*
 * Adapts an abstract compute() to Callable so the work can be handed to code that expects a
 * Callable.
 */
package com.elvevik.fenvolin.image;

import java.util.concurrent.Callable;

/**
 * The work of a ListenableTask; compute() checks isCanceled where it can stop early.
 */
public abstract class CallbackTask implements Callable {
	/**
	 * volatile so that a flag set on another thread is seen by the thread running compute().
	 */
	protected volatile boolean isCanceled = false;

	public abstract Object compute();

	@Override
	public Object call() {
		return compute();
	}
}
