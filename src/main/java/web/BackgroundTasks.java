package web;

import android.os.Handler;
import android.os.Looper;

/**
 * The tasks it gets create web views and change fragments, so they run on the main thread:
 * post() always queues the task there, execute() runs it at once when already on it.
 */
public abstract class BackgroundTasks {
    /**
     * A single Handler on the main looper serves both post and execute.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void post(Runnable task) {
        MAIN.post(task);
    }

    public static void execute(Runnable task) {
        // Matching loopers means the caller is on the main thread. In that case execute runs the
        // task before returning, while post would run it on a later loop turn.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            MAIN.post(task);
        }
    }
}
