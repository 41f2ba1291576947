/*
 * Hands each block, with its context, to kotlinx.coroutines' Dispatchers.Default, so it runs no
 * threads itself. INSTANCE is the only instance, since the constructor is private.
 */
package scheduling;

import coroutines.CoroutineDispatcher;
import kotlin.coroutines.CoroutineContext;

/**
 * Dispatchers.Default: runs blocks on kotlinx.coroutines' shared pool of CPU threads.
 */
public final class DefaultScheduler extends CoroutineDispatcher {
    public static final DefaultScheduler INSTANCE = new DefaultScheduler();

    private DefaultScheduler() {
    }

    @Override
    public void dispatch(CoroutineContext context, Runnable block) {
        kotlinx.coroutines.Dispatchers.getDefault().dispatch(context, block);
    }

    @Override
    public String toString() {
        return "Dispatchers.Default";
    }
}
