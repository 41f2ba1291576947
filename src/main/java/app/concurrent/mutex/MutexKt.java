/*
 * Creates MutexImpl instances and exposes the NO_OWNER marker symbol.
 */
package app.concurrent.mutex;

import internal.Symbol;

public abstract class MutexKt {
  private static final Symbol NO_OWNER = new Symbol("NO_OWNER");
  private static final Symbol ALREADY_LOCKED_BY_OWNER = new Symbol("ALREADY_LOCKED_BY_OWNER");

  public static final Mutex createMutex(boolean locked) {
    return new MutexImpl(locked);
  }

  public static Mutex createMutex(boolean locked, int mask, Object marker) {
    // Bit 0 of mask forces locked to false, so mask 1 yields an unlocked mutex, while mask 2 keeps
    // the locked argument; marker is not read.
    if ((mask & 1) != 0) {
      locked = false;
    }

    return createMutex(locked);
  }

  public static final Symbol getNoOwner() {
    return NO_OWNER;
  }
}
