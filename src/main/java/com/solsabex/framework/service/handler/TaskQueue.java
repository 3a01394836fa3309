package com.solsabex.framework.service.handler;

import com.solsabex.framework.service.Stoppable;

/**
 * A task queue to process the job.
 *
 */
public interface TaskQueue extends Stoppable {
    /**
     * Tasks run in post order on the queue's own thread, not the caller's.
     */
    void post(Runnable task);
    void postDelayed(Runnable task, long delayedMills);
}
