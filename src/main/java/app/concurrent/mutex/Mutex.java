/*
 * A lock that an owner acquires by passing its coroutine Continuation and releases with unlock.
 */
package app.concurrent.mutex;

import kotlin.coroutines.Continuation;

public interface Mutex {
  Object lock(Object owner, Continuation continuation);

  void unlock(Object owner);
}
