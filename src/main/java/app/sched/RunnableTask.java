/*
 * Wraps a Runnable as a TimedTask with a submit time and context. run executes the body and then
 * calls context.afterTask in a finally block, so afterTask runs even when the body throws.
 */
package app.sched;

import kotlinx.coroutines.f0_2;

public final class RunnableTask extends TimedTask {
    public final Runnable body;

    public RunnableTask(final Runnable body, final long submitTime, final TaskContext context) {
        super(submitTime, context);
        this.body = body;
    }

    @Override
    public void run() {
        try {
            body.run();
        } finally {
            context.afterTask();
        }
    }

    @Override
    public String toString() {
        return "Task[" + f0_2.a(body) + "@" + f0_2.b(body) + ", " + submitTime + ", " + context + "]";
    }
}
