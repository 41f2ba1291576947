/*
 * Static forwards to ThrowableBase for attaching a suppressed exception and for rendering a
 * throwable's stack trace as a string.
 */
package app.kotlin.support;

public abstract class ThrowableUtils extends ThrowableBase {
  public static void addSuppressed(Throwable throwable, Throwable exception) {
    ThrowableBase.addSuppressed(throwable, exception);
  }

  public static String stackTraceString(Throwable throwable) {
    return ThrowableBase.stackTraceString(throwable);
  }
}
