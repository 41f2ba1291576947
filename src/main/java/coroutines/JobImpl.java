/*
 * Adapts a kotlinx.coroutines CompletableJob to the SDK's Job interface: every method forwards to
 * the wrapped job, which is made once in the constructor and never replaced. invokeOnCompletion
 * wraps the library's handle in the SDK's DisposableHandle type.
 */
package coroutines;

import java.util.concurrent.CancellationException;

import kotlin.Unit;
import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.jvm.functions.Function1;

/**
 * A job handed on to kotlinx.coroutines: it is a child of its parent (cancelling the parent
 * cancels it), and completes when complete() is called.
 */
public class JobImpl extends AbstractCoroutineContextElement implements CompletableJob {
    private final kotlinx.coroutines.CompletableJob job;

    public JobImpl(Job parent) {
        super(Job.Key);
        // Only a JobImpl parent can be linked, because its inner kotlinx job is needed; any other
        // Job, or null, gives a root job that no parent's cancellation reaches.
        this.job = kotlinx.coroutines.JobKt.Job(parent instanceof JobImpl ? ((JobImpl) parent).job : null);
    }

    @Override
    public boolean isActive() {
        return job.isActive();
    }

    @Override
    public void cancel(CancellationException cause) {
        job.cancel(cause);
    }

    @Override
    public CancellationException getCancellationException() {
        return job.getCancellationException();
    }

    @Override
    public DisposableHandle invokeOnCompletion(Function1<? super Throwable, Unit> handler) {
        final kotlinx.coroutines.DisposableHandle handle = job.invokeOnCompletion(handler);
        return new DisposableHandle() {
            @Override
            public void dispose() {
                handle.dispose();
            }
        };
    }

    public boolean complete() {
        // True only when this call completed the job; false when it had already completed or been
        // cancelled.
        return job.complete();
    }
}
