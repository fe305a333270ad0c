/*
 * Base for prioritized tasks built on PrioritizedFutureTask that share one "task" log.
 */
package com.elvevik.fenvolin.image;

import android.content.Context;

import com.elvevik.fenvolin.log.Logger;
import com.elvevik.fenvolin.log.LoggerFactory;

import java.util.concurrent.Callable;

/**
 * A prioritized task run by ThreadPoolManager; subclasses handle the callable's result in done().
 */
public abstract class ListenableTask extends PrioritizedFutureTask {
	protected static final Logger log = LoggerFactory.getLogger("task");

	/**
	 * The context argument is accepted but not kept; only name, key and callable reach the
	 * superclass.
	 */
	public ListenableTask(Context context, String name, String key, Callable callable) {
		super(name, key, callable);
	}

	/**
	 * A cancelled task has no result to hand on.
	 */
	protected boolean isInterrupted() {
		return isCancelled();
	}
}
