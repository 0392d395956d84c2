/*
 * Base for runnable tasks that carry a mutable submit time and context; the no-argument
 * constructor uses time 0 and TaskContexts.DEFAULT_CONTEXT.
 */
package app.sched;

public abstract class TimedTask implements Runnable {
    public long submitTime;
    public TaskContext context;

    public TimedTask() {
        this(0L, TaskContexts.DEFAULT_CONTEXT);
    }

    public TimedTask(long submitTime, TaskContext context) {
        this.submitTime = submitTime;
        this.context = context;
    }
}
