/*
 * Holds process-wide coroutine dispatchers behind static getters. The default and IO schedulers
 * are fixed once in the class's static initializer, while getMain reads
 * MainDispatcherLoader.dispatcher again on every call.
 */
package coroutines;

import internal.MainDispatcherLoader;
import scheduling.DefaultIoScheduler;
import scheduling.DefaultScheduler;

public final class Dispatchers {
    public static final Dispatchers INSTANCE = new Dispatchers();
    private static final CoroutineDispatcher defaultDispatcher;
    private static final CoroutineDispatcher ioDispatcher;
    private static final CoroutineDispatcher unconfinedDispatcher;

    static {
        // Runs once at class load, so getDefault and getIO always return these same objects.
        defaultDispatcher = DefaultScheduler.INSTANCE;
        unconfinedDispatcher = Unconfined.INSTANCE;
        ioDispatcher = DefaultIoScheduler.INSTANCE;
    }

    private Dispatchers() {
    }

    public static final CoroutineDispatcher getDefault() {
        return defaultDispatcher;
    }

    public static final CoroutineDispatcher getIO() {
        return ioDispatcher;
    }

    public static final MainCoroutineDispatcher getMain() {
        return MainDispatcherLoader.dispatcher;
    }
}
