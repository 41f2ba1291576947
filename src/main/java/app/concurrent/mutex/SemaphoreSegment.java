/*
 * One segment of a semaphore, built with an id, a previous segment and a pointer count, and
 * holding a fixed array of slots sized by SemaphoreKt.getSegmentSize.
 */
package app.concurrent.mutex;

import internal.Segment;
import internal.Symbol;

import java.util.concurrent.atomic.AtomicReferenceArray;

import kotlin.coroutines.CoroutineContext;

final class SemaphoreSegment extends Segment {
  private final AtomicReferenceArray slots;

  public final AtomicReferenceArray getSlots() {
    return this.slots;
  }

  @Override
  public int getMaxSlots() {
    return SemaphoreKt.getSegmentSize();
  }

  /**
   * A cancelled waiter's slot is overwritten with the TAKEN symbol before cleanup runs on the
   * segment.
   */
  @Override
  public void onCancellation(int index, Throwable cause, CoroutineContext context) {
    Symbol marker = SemaphoreKt.getTAKEN();
    this.getSlots().set(index, marker);
    this.cleanup();
  }

  @Override
  public String toString() {
    return "SemaphoreSegment[id=" + this.id + ", hashCode=" + this.hashCode() + ']';
  }

  public SemaphoreSegment(long id, SemaphoreSegment prev, int pointers) {
    super(id, prev, pointers);
    // Sized from the same value getMaxSlots returns, so every index below getMaxSlots is valid.
    this.slots = new AtomicReferenceArray(SemaphoreKt.getSegmentSize());
  }
}
