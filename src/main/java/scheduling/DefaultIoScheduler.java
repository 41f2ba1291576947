/*
 * Forwards every dispatch to kotlinx.coroutines' Dispatchers.IO, with the context and block
 * unchanged. It owns no threads of its own, and the private constructor makes INSTANCE the only
 * instance.
 */
package scheduling;

import coroutines.CoroutineDispatcher;
import kotlin.coroutines.CoroutineContext;

/**
 * Dispatchers.IO: runs blocking work on kotlinx.coroutines' pool of IO threads.
 */
public final class DefaultIoScheduler extends CoroutineDispatcher {
    public static final DefaultIoScheduler INSTANCE = new DefaultIoScheduler();

    private DefaultIoScheduler() {
    }

    @Override
    public void dispatch(CoroutineContext context, Runnable block) {
        kotlinx.coroutines.Dispatchers.getIO().dispatch(context, block);
    }

    @Override
    public String toString() {
        return "Dispatchers.IO";
    }
}
