/*
 * Base class whose constructor stores pool sizes, idle time and a name and builds one
 * TaskScheduler from them. The overridden h0 hands each runnable to the static
 * TaskScheduler.dispatch with fixed extra arguments. dispatchTask instead enqueues directly, with
 * caller-chosen context tags and a flag to force the global queue.
 */
package app.sched;

import kotlin.coroutines.g_2;
import kotlinx.coroutines.v0;

public abstract class SchedulerDispatcher extends v0 {

    private final int corePoolSize;
    private final int maxPoolSize;
    private final long idleTimeNanos;
    private final String schedulerName;
    private TaskScheduler scheduler;

    public SchedulerDispatcher(
            int corePoolSize,
            int maxPoolSize,
            long idleTimeNanos,
            String schedulerName
    ) {
        this.corePoolSize = corePoolSize;
        this.maxPoolSize = maxPoolSize;
        this.idleTimeNanos = idleTimeNanos;
        this.schedulerName = schedulerName;

        // createScheduler reads the four fields, so it has to run after they are assigned.
        scheduler = createScheduler();
    }

    private TaskScheduler createScheduler() {
        return new TaskScheduler(corePoolSize, maxPoolSize, idleTimeNanos, schedulerName);
    }

    @Override
    public void h0(g_2 context, Runnable runnable) {
        TaskScheduler.dispatch(scheduler, runnable, null, false, 6, null);
    }

    public final void dispatchTask(Runnable runnable, TaskContext contextTags, boolean forceGlobal) {
        scheduler.enqueue(runnable, contextTags, forceGlobal);
    }
}
