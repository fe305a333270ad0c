/*
 * A BlockingQueue over a PriorityQueue guarded by one ReentrantLock, so elements leave by priority
 * rather than by arrival. Producers wait on notFull and consumers on notEmpty. Each insertion
 * signals notEmpty once and each single removal signals notFull once, so one waiting thread on the
 * other side wakes per change. capacity bounds every insert; offer returns false instead of
 * growing the queue.
 */
package com.elvevik.fenvolin.image;

import java.util.AbstractQueue;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.PriorityQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Bounded blocking queue that hands out its elements in the comparator's order. Iterators walk a
 * snapshot (QueueSnapshotIterator).
 */
class OrderedBlockingQueue extends AbstractQueue implements BlockingQueue {
	/**
	 * Shared by every method; any access to queue must hold it.
	 */
	final ReentrantLock lock = new ReentrantLock();
	final PriorityQueue queue;
	private final int capacity;
	private final Condition notEmpty = lock.newCondition();
	private final Condition notFull = lock.newCondition();

	OrderedBlockingQueue(int capacity, Comparator comparator) {
		this.capacity = capacity;
		// Here capacity is only the PriorityQueue's initial size; the bound is kept by the checks
		// in the insert methods. A capacity below 1 makes PriorityQueue throw
		// IllegalArgumentException.
		this.queue = new PriorityQueue(capacity, comparator);
	}

	@Override
	public boolean offer(Object o) {
		lock.lock();
		try {
			if (queue.size() >= capacity) {
				return false;
			}
			queue.offer(o);
			notEmpty.signal();
			return true;
		} finally {
			lock.unlock();
		}
	}

	@Override
	public void put(Object o) throws InterruptedException {
		// lockInterruptibly lets an interrupt end the wait for the lock as well as the wait for
		// space.
		lock.lockInterruptibly();
		try {
			// A loop rather than an if, because a woken producer may find the slot already taken
			// or may wake spuriously.
			while (queue.size() >= capacity) {
				notFull.await();
			}
			queue.offer(o);
			notEmpty.signal();
		} finally {
			lock.unlock();
		}
	}

	@Override
	public boolean offer(Object o, long timeout, TimeUnit unit) throws InterruptedException {
		long nanos = unit.toNanos(timeout);
		lock.lockInterruptibly();
		try {
			while (queue.size() >= capacity) {
				if (nanos <= 0) {
					return false;
				}
				// awaitNanos returns the time left, so repeated wake-ups share one deadline; zero
				// or less means the time has run out.
				nanos = notFull.awaitNanos(nanos);
			}
			queue.offer(o);
			notEmpty.signal();
			return true;
		} finally {
			lock.unlock();
		}
	}

	@Override
	public Object poll() {
		lock.lock();
		try {
			Object o = queue.poll();
			if (o != null) {
				notFull.signal();
			}
			return o;
		} finally {
			lock.unlock();
		}
	}

	@Override
	public Object take() throws InterruptedException {
		lock.lockInterruptibly();
		try {
			while (queue.isEmpty()) {
				notEmpty.await();
			}
			// Signalling before the poll is harmless: the lock is held, so the woken producer
			// cannot proceed until this method unlocks.
			notFull.signal();
			return queue.poll();
		} finally {
			lock.unlock();
		}
	}

	@Override
	public Object poll(long timeout, TimeUnit unit) throws InterruptedException {
		long nanos = unit.toNanos(timeout);
		lock.lockInterruptibly();
		try {
			while (queue.isEmpty()) {
				if (nanos <= 0) {
					return null;
				}
				nanos = notEmpty.awaitNanos(nanos);
			}
			notFull.signal();
			return queue.poll();
		} finally {
			lock.unlock();
		}
	}

	@Override
	public Object peek() {
		lock.lock();
		try {
			return queue.peek();
		} finally {
			lock.unlock();
		}
	}

	@Override
	public int size() {
		lock.lock();
		try {
			return queue.size();
		} finally {
			lock.unlock();
		}
	}

	@Override
	public int remainingCapacity() {
		// size is read under the lock, but the subtraction happens after the lock is released, so
		// the answer may already be stale when used.
		return capacity - size();
	}

	@Override
	public int drainTo(Collection c) {
		// Integer.MAX_VALUE acts as no limit; the loop stops when the queue is empty.
		return drainTo(c, Integer.MAX_VALUE);
	}

	@Override
	public int drainTo(Collection c, int maxElements) {
		lock.lock();
		try {
			int n = 0;
			while (n < maxElements && !queue.isEmpty()) {
				c.add(queue.poll());
				n++;
			}
			if (n > 0) {
				// signalAll because several slots may have opened and several producers may be
				// waiting for them.
				notFull.signalAll();
			}
			return n;
		} finally {
			lock.unlock();
		}
	}

	@Override
	public Iterator iterator() {
		lock.lock();
		try {
			// toArray copies under the lock, so iteration sees the elements as they were at that
			// moment, in heap order rather than priority order.
			return new QueueSnapshotIterator(this, queue.toArray());
		} finally {
			lock.unlock();
		}
	}
}
