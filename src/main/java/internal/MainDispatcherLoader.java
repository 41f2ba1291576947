/*
 * Holds the one main-thread dispatcher. dispatch always posts the block to a Handler on the main
 * looper, so the block runs on a later loop turn even when called from the main thread.
 * isDispatchNeeded keeps the kotlinx default, so dispatch always happens.
 */
package internal;

import android.os.Handler;
import android.os.Looper;

import coroutines.MainCoroutineDispatcher;
import kotlin.coroutines.CoroutineContext;

/**
 * Dispatchers.Main: runs blocks on the main looper.
 */
public final class MainDispatcherLoader {
    public static final MainCoroutineDispatcher dispatcher = new MainCoroutineDispatcher() {
        private final Handler main = new Handler(Looper.getMainLooper());

        @Override
        public void dispatch(CoroutineContext context, Runnable block) {
            main.post(block);
        }

        @Override
        public String toString() {
            return "Dispatchers.Main";
        }
    };

    private MainDispatcherLoader() {
    }
}
