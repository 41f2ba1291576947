/*
 * Static helpers that create jobs and act on the Job held in a coroutine context. The
 * context-based methods look the Job up by Job.Key and do nothing when the context holds none. The
 * Default variants clear the argument whose mask bit is set, then delegate to the plain method.
 */
package coroutines;

import java.util.concurrent.CancellationException;

import kotlin.coroutines.CoroutineContext;

abstract class JobKt {
    public static final CompletableJob createJobImpl(Job parent) {
        return new JobImpl(parent);
    }

    // Bit 0 of the mask marks the parent argument as omitted.
    public static CompletableJob createJobDefault(Job parent, int mask, Object obj) {
        // Mask 1 yields a job with no parent, while mask 0 keeps the given parent.
        if ((mask & 1) != 0) {
            parent = null;
        }
        return createJobImpl(parent);
    }

    public static final void cancelJob(CoroutineContext coroutineContext, CancellationException cancellationException) {
        Job job = (Job) coroutineContext.get(Job.Key);
        if (job != null) {
            job.cancel(cancellationException);
        }
    }

    // Bit 0 of the mask marks the exception argument as omitted.
    public static void cancelJobDefault(CoroutineContext coroutineContext, CancellationException cancellationException, int mask, Object obj) {
        if ((mask & 1) != 0) {
            cancellationException = null;
        }
        cancelJob(coroutineContext, cancellationException);
    }

    public static final DisposableHandle disposeOnCompletion(Job job, DisposableHandle handle) {
        // Registers a DisposeOnCompletion wrapper and returns the handle for that registration,
        // not the handle that was passed in.
        return job.invokeOnCompletion(new DisposeOnCompletion(handle));
    }

    public static final void ensureActive(CoroutineContext coroutineContext) {
        Job job = (Job) coroutineContext.get(Job.Key);
        if (job != null) {
            ensureActive(job);
        }
    }

    public static final void ensureActive(Job job) {
        // Throws the exception the job itself supplies rather than building a new one.
        if (!job.isActive()) {
            throw job.getCancellationException();
        }
    }
}
