/*
 * Routes runnables to one of three executors by task type and lets callers cancel queued work for
 * a context. A PrioritizedFutureTask picks its executor through getType; any other runnable goes
 * to the decode pool. The single instance is created on the first getInstance call, and every
 * caller shares its executors and queues.
 */
package com.elvevik.fenvolin.image;

import android.content.Context;

import com.elvevik.fenvolin.log.Logger;
import com.elvevik.fenvolin.log.LoggerFactory;

import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Network pool has 4 threads and a priority-ordered queue of 50. Decode pool has 5 threads and a
 * FIFO queue of 60. Serial pool has 1 thread and a FIFO queue of 60. When a queue is full, the
 * oldest task is dropped so the new one can be admitted; in the network queue, the oldest of the
 * lowest priority, cancelled.
 */
public class ThreadPoolManager {
	private final static Logger log = LoggerFactory.getLogger("threadpool");
	
	private ThreadPoolExecutor networkExecutor;
	private ThreadPoolExecutor serialExecutor;
	private ThreadPoolExecutor decodeExecutor;
	
	private static ThreadPoolManager instance = null;
	
	private ThreadPoolManager() {
		final TaskQueueComparator taskQueueComparator = new TaskQueueComparator(this);
		networkExecutor = new ThreadPoolExecutor(4, 4, 1L,
                TimeUnit.SECONDS,
                new OrderedBlockingQueue(50, taskQueueComparator),
                new ThreadPoolExecutor.DiscardOldestPolicy() {
			// The queue's head is its most urgent task: the oldest of the lowest priority is
			// dropped instead, and cancelled, so that its listener is told.
			@Override
			public void rejectedExecution(Runnable r, ThreadPoolExecutor e) {
				// Every queued item is cast to PrioritizedFutureTask; example: queued (priority 2,
				// seq 5), (0, 9) and (0, 3) make (0, 3) the task dropped.
				PrioritizedFutureTask lowest = null;
				for (Iterator it = e.getQueue().iterator(); it.hasNext();) {
					PrioritizedFutureTask task = (PrioritizedFutureTask) it.next();
					if (lowest == null || task.getPriority() < lowest.getPriority()
							|| (task.getPriority() == lowest.getPriority() && task.getSequence() < lowest.getSequence())) {
						lowest = task;
					}
				}
				// With an empty queue or a shut-down pool, the inherited policy decides what
				// happens.
				if (lowest == null || e.isShutdown()) {
					super.rejectedExecution(r, e);
					return;
				}
				lowest.cancel(false);
				// purge takes the cancelled task out of the queue; without it the slot stays used
				// and the retry would be rejected again.
				e.purge();
				// The retry goes back through the queue's ordering, and through this handler again
				// if the queue has refilled.
				e.execute(r);
			}
		});
		decodeExecutor = new ThreadPoolExecutor(5, 5, 1L,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue(60),
                new ThreadPoolExecutor.DiscardOldestPolicy());
		serialExecutor = new ThreadPoolExecutor(1, 1, 1L,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue(60),
                new ThreadPoolExecutor.DiscardOldestPolicy());
	}
	
	public static ThreadPoolManager getInstance() {
		if (instance == null) {
			instance = new ThreadPoolManager();
		}
		return instance;
	}
	
	/**
	 * Unknown types fall back to the decode executor, the same as type 3.
	 */
	private ThreadPoolExecutor getExecutor(int taskType) {
		ThreadPoolExecutor executor = decodeExecutor;
		switch (taskType) {
		case 1:
			executor = networkExecutor;
			break;
		case 2:
			executor = serialExecutor;
			break;
		case 3:
			executor = decodeExecutor;
			break;
		}
		return executor;
	}
	
	public void cancelContextTasks(Context context, int taskType) {
		String cx = context.getClass().getSimpleName();
		try {
			ThreadPoolExecutor executor = getExecutor(taskType);
			BlockingQueue<Runnable> queue = executor.getQueue();
			if (queue != null) {
				Iterator<Runnable> it = queue.iterator();
				while (it.hasNext()) {
					Runnable runnable = it.next();
					if (!(runnable instanceof PrioritizedFutureTask)) {
						continue;
					}
					
					PrioritizedFutureTask task = (PrioritizedFutureTask)runnable;
					String key = task.getKey();
					
					// A prefix match on the simple class name finds keys built like
					// ImageUtils.buildCacheKey; only tasks still queued are removed, and running
					// ones are untouched.
					if (key != null && key.startsWith(cx)) {
						boolean result = executor.remove(runnable);
						log.verbose("has removed a task for type:[" + key + "]，result：" + result);
					}
				}
			}
		}
		catch(Exception e) {
			// Any failure while walking or changing the queue is logged, and the rest of the queue
			// is left as it is.
			log.error("cancel task error", e);
		}
	}
	
	public void execute(Runnable r) {
		execute(r, false);
	}
	
	public void execute(Runnable runnable, boolean cancelExist) {
		// With cancelExist, a queued runnable that the executor's queue matches to this one is
		// removed first, so only the new submission stays queued.
		if (cancelExist) {
			ThreadPoolExecutor executor = this.getExecutorFor(runnable);
			boolean removed = executor.remove(runnable);
			if (removed) {
				log.verbose("has removed the repeat task");
			}
		}
		
		ThreadPoolExecutor executor = this.getExecutorFor(runnable);
		executor.execute(runnable);
	}
	
	public ThreadPoolExecutor getExecutorFor(Runnable runnable) {
		ThreadPoolExecutor executor = decodeExecutor;
		if (runnable instanceof PrioritizedFutureTask) {
			int taskType = ((PrioritizedFutureTask)runnable).getType();
			executor = getExecutor(taskType);
		}
		return executor;
	}
}
