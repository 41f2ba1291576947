/*
 * The job contract the SDK uses: check activity, cancel with a cause, read that cause back, and
 * register completion handlers whose returned handle unregisters them. Key is the one key shared
 * by all Job elements.
 */
package coroutines;

import java.util.concurrent.CancellationException;

import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;

/**
 * A cancellable piece of work, found in a coroutine context under Job.Key.
 */
public interface Job extends CoroutineContext.Element {
    CoroutineContext.Key<Job> Key = new CoroutineContext.Key<Job>() {
    };

    boolean isActive();

    void cancel(CancellationException cause);

    CancellationException getCancellationException();

    /** The handler runs once the job completes or is cancelled, at once if it already has. */
    DisposableHandle invokeOnCompletion(Function1<? super Throwable, Unit> handler);
}
