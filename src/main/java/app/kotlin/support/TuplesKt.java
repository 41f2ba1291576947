/*
 * Builds a kotlin.Pair with the receiver as first and the argument as second.
 */
package app.kotlin.support;

import kotlin.Pair;

public abstract class TuplesKt {
  public static final Pair to(Object receiver, Object that) {
    return new Pair(receiver, that);
  }
}
