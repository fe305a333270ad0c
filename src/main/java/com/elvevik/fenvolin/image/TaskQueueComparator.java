/*
 * Orders executor queue entries: prioritized tasks before plain runnables, higher priority first,
 * and on equal priority the lower sequence first.
 */
package com.elvevik.fenvolin.image;

import java.util.Comparator;

class TaskQueueComparator implements Comparator {
    final ThreadPoolManager owner;

    TaskQueueComparator(ThreadPoolManager owner) {
        this.owner = owner;
    }

    public int compareTasks(Runnable first, Runnable second) {
        int result = 0;
        if(!(first instanceof PrioritizedFutureTask) && !(second instanceof PrioritizedFutureTask)) {
            // Two plain runnables compare equal, so their relative order is left to the queue.
            result = 0;
        } else if(first instanceof PrioritizedFutureTask && !(second instanceof PrioritizedFutureTask)) {
            result = -1;
        } else if(second instanceof PrioritizedFutureTask && !(first instanceof PrioritizedFutureTask)) {
            result = 1;
        } else if(first instanceof PrioritizedFutureTask && second instanceof PrioritizedFutureTask) {
            PrioritizedFutureTask firstTask = (PrioritizedFutureTask)first;
            PrioritizedFutureTask secondTask = (PrioritizedFutureTask)second;
            result = secondTask.getPriority() - firstTask.getPriority();
            if(result == 0) {
                // Example: two priority-3 tasks with sequences 10 and 7 give 10 - 7 = 3, so the
                // task with sequence 7 sorts ahead.
                result = (int)(firstTask.getSequence() - secondTask.getSequence());
            }
        }

        return result;
    }

    public int compare(Object first, Object second) {
        return this.compareTasks((Runnable)first, (Runnable)second);
    }
}
