/*
 * Exposes two fixed constants through getters, each of which returns the same value or instance on
 * every call.
 */
package app.concurrent.mutex;

import internal.Symbol;

/**
 * Constants of the semaphore's segments.
 */
public abstract class SemaphoreKt {
    private static final int SEGMENT_SIZE = 16;
    private static final Symbol TAKEN = new Symbol("TAKEN");

    public static int getSegmentSize() {
        return SEGMENT_SIZE;
    }

    public static Symbol getTAKEN() {
        return TAKEN;
    }
}
