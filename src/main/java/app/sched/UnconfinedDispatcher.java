/*
 * Singleton that sends every dispatched runnable to the default dispatcher, tagged
 * UNCONFINED_CONTEXT and without forcing the global queue. j0 checks the requested parallelism,
 * returns this instance when it reaches PARALLELISM_LIMIT, and otherwise returns the superclass
 * result.
 */
package app.sched;

import concurrency.ParallelismChecks;
import kotlin.coroutines.g_2;
import kotlinx.coroutines.y_2;

final class UnconfinedDispatcher extends y_2 {
    public static final UnconfinedDispatcher instance = new UnconfinedDispatcher();

    private UnconfinedDispatcher() {
    }

    @Override
    public void h0(g_2 context, Runnable runnable) {
        DefaultDispatchers.defaultDispatcher.dispatchTask(runnable, TaskContexts.UNCONFINED_CONTEXT, false);
    }

    @Override
    public y_2 j0(int parallelism) {
        ParallelismChecks.check(parallelism);
        return parallelism >= TaskContexts.PARALLELISM_LIMIT ? this : super.j0(parallelism);
    }
}
