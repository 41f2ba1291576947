/*
 * Exercises the Kotlin support classes directly from Java: the coroutine mutex, lazy values,
 * pairs, throwable helpers, dispatchers and jobs. Continuations and contexts are passed by hand.
 * Calls that end in a mask and a null are Kotlin default-argument entry points, where bit 0 of the
 * mask makes the first argument fall back to its default. Work sent to the main thread runs only
 * when the test idles Robolectric's main looper.
 */
package coroutines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import app.concurrent.mutex.Mutex;
import app.concurrent.mutex.MutexImpl;
import app.concurrent.mutex.MutexKt;
import app.kotlin.support.Lazy;
import app.kotlin.support.LazyKt;
import app.kotlin.support.LazyThreadSafetyMode;
import app.kotlin.support.ThrowableUtils;
import app.kotlin.support.TuplesKt;
import kotlin.Pair;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

@RunWith(RobolectricTestRunner.class)
public class KotlinSupportTest {

    @Test
    public void aMutexIsCreatedLockedOrUnlockedAndUnlockResumesTheWaitingOwner() {
        assertTrue(((MutexImpl) MutexKt.createMutex(true)).isLocked());
        // Mask 1 sets bit 0, so the true passed here is ignored and the default, unlocked, is
        // used.
        assertFalse(((MutexImpl) MutexKt.createMutex(true, 1, null)).isLocked());
        Mutex mutex = MutexKt.createMutex(false);
        final List<Object> resumed = new ArrayList<>();
        // The continuation records every result it is resumed with, which shows whether and when a
        // waiting owner was woken.
        Continuation<Object> waiting = new Continuation<Object>() {
            public CoroutineContext getContext() {
                return EmptyCoroutineContext.INSTANCE;
            }

            public void resumeWith(Object result) {
                resumed.add(result);
            }
        };
        // A free mutex is taken at once, so lock returns something other than COROUTINE_SUSPENDED;
        // the second lock finds it held and suspends.
        assertNotEquals(IntrinsicsKt.getCOROUTINE_SUSPENDED(), mutex.lock("first", waiting));
        assertSame(IntrinsicsKt.getCOROUTINE_SUSPENDED(), mutex.lock("second", waiting));
        assertTrue(resumed.isEmpty());
        // Unlocking by the first owner hands the lock straight to the waiting one: it is resumed
        // once and the mutex stays locked.
        mutex.unlock("first");
        assertEquals(1, resumed.size());
        assertTrue(((MutexImpl) mutex).isLocked());
    }

    @Test
    public void lazyValuesAreInitialisedOnceUnderEachMode() {
        // Whatever the mode, the initializer runs once, on the first getValue, and the second read
        // returns the cached 1.
        for (LazyThreadSafetyMode mode : LazyThreadSafetyMode.values()) {
            AtomicInteger runs = new AtomicInteger();
            Lazy<Integer> value = LazyKt.lazy(mode, runs::incrementAndGet);
            assertFalse(value.isInitialized());
            assertEquals(1, (int) value.getValue());
            assertEquals(1, (int) value.getValue());
            assertEquals(1, runs.get());
        }
        // The one-argument form uses the default mode.
        assertEquals("v", LazyKt.lazy(() -> "v").getValue());
    }

    @Test
    public void tuplesAndThrowables() {
        // to builds a Pair with its first argument as first and its second, boxed, as second.
        Pair pair = TuplesKt.to("level", 3);
        assertEquals("level", pair.getFirst());
        assertEquals(3, pair.getSecond());
        IllegalStateException main = new IllegalStateException("main failure");
        IllegalArgumentException other = new IllegalArgumentException("other");
        // The helper attaches the other exception as suppressed, and the stack trace string lists
        // it on a Suppressed line under the main failure.
        ThrowableUtils.addSuppressed(main, other);
        assertSame(other, main.getSuppressed()[0]);
        String trace = ThrowableUtils.stackTraceString(main);
        assertTrue(trace.startsWith("java.lang.IllegalStateException: main failure"));
        assertTrue(trace.contains("Suppressed: java.lang.IllegalArgumentException: other"));
    }

    @Test
    public void theDispatchersRunWhatTheyAreGiven() throws Exception {
        CountDownLatch ran = new CountDownLatch(2);
        // Default and IO run the task on background threads, so the latch waits up to 5 seconds
        // for both.
        Dispatchers.getDefault().dispatch(EmptyCoroutineContext.INSTANCE, ran::countDown);
        Dispatchers.getIO().dispatch(EmptyCoroutineContext.INSTANCE, ran::countDown);
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        List<String> onMain = new ArrayList<>();
        // Main posts to the main looper: nothing runs until the looper is idled, and then it runs
        // on the looper's thread.
        Dispatchers.getMain().dispatch(EmptyCoroutineContext.INSTANCE, () -> onMain.add(Thread.currentThread().getName()));
        assertTrue(onMain.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Looper.getMainLooper().getThread().getName(), onMain.get(0));
    }

    @Test
    public void jobsAreChildrenOfTheirParentCancelThroughTheContextAndDisposeOnCompletion() {
        CompletableJob parent = JobKt.createJobImpl(null);
        CompletableJob child = JobKt.createJobImpl(parent);
        // Mask 1 makes the parent fall back to its default, so this job has no parent and survives
        // the parent's cancellation.
        CompletableJob orphan = JobKt.createJobDefault(parent, 1, null);
        // Cancelling the parent cancels its child with the same exception.
        JobKt.cancelJob(parent, new CancellationException("closed"));
        assertFalse(child.isActive());
        assertTrue(orphan.isActive());
        // A context with no job is never cancelled, so this call returns.
        JobKt.ensureActive(EmptyCoroutineContext.INSTANCE);
        try {
            // A cancelled job is itself a context element, so ensureActive throws the cancellation
            // it received, with the message "closed".
            JobKt.ensureActive(child);
            throw new AssertionError("active");
        } catch (CancellationException expected) {
            assertEquals("closed", expected.getMessage());
        }

        List<String> disposed = new ArrayList<>();
        // The handle runs when the job completes, not when it is registered.
        JobKt.disposeOnCompletion(orphan, () -> disposed.add("handle"));
        assertTrue(disposed.isEmpty());
        ((JobImpl) orphan).complete();
        assertEquals(List.of("handle"), disposed);
    }
}
