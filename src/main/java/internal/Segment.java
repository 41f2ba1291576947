/*
 * Segments are chained through prev and next, and constructing one with a prev links it after that
 * segment. Subclasses give the slot count and handle a cancelled slot. cleanup counts cleaned
 * slots and splices the segment out by joining its neighbours.
 */
package internal;

import kotlin.coroutines.CoroutineContext;

/**
 * A segment of a linked list of slot arrays, such as the semaphore's. Each cancelled slot is
 * cleaned once; when every slot is cleaned and nothing points at the segment any more, it leaves
 * the list.
 */
public abstract class Segment {
    public final long id;
    private Segment prev;
    private Segment next;
    private int pointers;
    private int cleanedSlots;

    protected Segment(long id, Segment prev, int pointers) {
        this.id = id;
        this.prev = prev;
        this.pointers = pointers;
        if (prev != null) {
            prev.next = this;
        }
    }

    public abstract int getMaxSlots();

    public abstract void onCancellation(int index, Throwable cause, CoroutineContext context);

    public boolean isRemoved() {
        // For example, with 4 slots and no pointers the fourth cleanup makes this true; with
        // pointers at 1 it stays false however many slots are cleaned.
        return cleanedSlots == getMaxSlots() && pointers == 0;
    }

    /** A slot of this segment was cancelled. */
    public void cleanup() {
        cleanedSlots++;
        if (isRemoved()) {
            if (prev != null) {
                prev.next = next;
            }
            if (next != null) {
                next.prev = prev;
            }
        }
    }
}
