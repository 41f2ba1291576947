/*
 * Ties a handle to a job: passed to Job.invokeOnCompletion, it disposes the handle on normal
 * completion and on cancellation alike, ignoring the cause.
 */
package coroutines;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Completion handler that disposes a handle when its job completes.
 */
public class DisposeOnCompletion implements Function1<Throwable, Unit> {
    private final DisposableHandle handle;

    public DisposeOnCompletion(DisposableHandle handle) {
        this.handle = handle;
    }

    @Override
    public Unit invoke(Throwable cause) {
        handle.dispose();
        return Unit.INSTANCE;
    }
}
