/*
 * A dispatcher that never queues: isDispatchNeeded returns false so callers resume in place, and
 * dispatch runs the block synchronously on the calling thread. The private constructor leaves
 * INSTANCE as the only instance.
 */
package coroutines;

import kotlin.coroutines.CoroutineContext;

/**
 * Runs a block at once, in the thread that dispatches it.
 */
public final class Unconfined extends CoroutineDispatcher {
    public static final Unconfined INSTANCE = new Unconfined();

    private Unconfined() {
    }

    @Override
    public boolean isDispatchNeeded(CoroutineContext context) {
        return false;
    }

    @Override
    public void dispatch(CoroutineContext context, Runnable block) {
        block.run();
    }

    @Override
    public String toString() {
        return "Dispatchers.Unconfined";
    }
}
