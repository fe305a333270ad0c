/*
 * FutureTask carrying a key, a priority and a global creation sequence, ordered so that higher
 * priority comes first and, on a tie, the earlier-created task.
 */
package com.elvevik.fenvolin.image;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicLong;

public abstract class PrioritizedFutureTask extends FutureTask implements Comparable {
	private String key;
	private int priority = 0;
	private long sequence;
	private String tag;

	private final static AtomicLong sequenceGenerator = new AtomicLong(0L);

	public PrioritizedFutureTask(String tag, String key, Callable callable) {
		super(callable);
		this.tag = tag;
		this.key = key;
		this.sequence = sequenceGenerator.getAndIncrement();
	}

	public abstract int getType();

	/**
	 * A negative result puts this task first; example: this priority 5 against another's 2 gives 2
	 * - 5 = -3. Any non-prioritized runnable sorts after this task.
	 */
	public int comparePriority(Runnable r) {
		int result = -1;
		if (!(r instanceof PrioritizedFutureTask)) {
			return result;
		}

		PrioritizedFutureTask task = (PrioritizedFutureTask) r;
		result = task.getPriority() - getPriority();
		if (result == 0) {
			result = (int) (sequence - task.sequence);
		}
		return result;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public String getKey() {
		return this.key;
	}

	public int compareTo(Object another) {
		return comparePriority((Runnable)another);
	}

	public int getPriority() {
		return priority;
	}

	public long getSequence() {
		return sequence;
	}

	/**
	 * Two tasks are equal when their keys match; a null or empty key on the other task never
	 * matches.
	 */
	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if (o instanceof PrioritizedFutureTask) {
			PrioritizedFutureTask other = (PrioritizedFutureTask) o;
			if (other.getKey() != null && !other.getKey().equals("")) {
				result = other.getKey().equals(this.key);
			}
		}
		return result;
	}
}
