/*
 * Static entry points for lazy values that forward to LazyImpl, with or without an explicit
 * LazyThreadSafetyMode.
 */
package app.kotlin.support;

import kotlin.jvm.functions.Function0;

public abstract class LazyKt extends LazyBase {
  public static Lazy lazy(LazyThreadSafetyMode mode, Function0 initializer) {
    return LazyImpl.lazy(mode, initializer);
  }

  public static Lazy lazy(Function0 initializer) {
    return LazyImpl.lazy(initializer);
  }
}
