/*
 * Modes passed to LazyKt.lazy; LazyImpl decides how each one guards initialization.
 */
package app.kotlin.support;

public enum LazyThreadSafetyMode {
  SYNCHRONIZED,
  PUBLICATION,
  NONE;
}
