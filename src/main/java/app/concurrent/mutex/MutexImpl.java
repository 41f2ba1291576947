/*
 * Adapts the kotlinx mutex to the SDK's Mutex interface, passing every call through unchanged.
 */
package app.concurrent.mutex;

import kotlin.coroutines.Continuation;

/**
 * A coroutine mutex, handed on to kotlinx.coroutines: lock suspends while another owner holds it,
 * and unlock resumes the next waiting owner.
 */
public class MutexImpl implements Mutex {
    private final kotlinx.coroutines.sync.Mutex mutex;

    /**
     * Passing true creates the mutex already held, so the first lock waits for an unlock.
     */
    public MutexImpl(boolean locked) {
        this.mutex = kotlinx.coroutines.sync.MutexKt.Mutex(locked);
    }

    @Override
    public Object lock(Object owner, Continuation continuation) {
        // Returns either the suspension marker or the result, as Kotlin's suspend functions do
        // when called from Java.
        return mutex.lock(owner, continuation);
    }

    @Override
    public void unlock(Object owner) {
        mutex.unlock(owner);
    }

    public boolean isLocked() {
        return mutex.isLocked();
    }
}
