/*
 * Forwards two throwable helpers to kotlin-stdlib: one attaches a suppressed exception, and the
 * other returns the full stack trace as text.
 */
package app.kotlin.support;

/**
 * Base of the facade ThrowableUtils; the work is kotlin-stdlib's.
 */
public abstract class ThrowableBase {

    public static void addSuppressed(Throwable throwable, Throwable exception) {
        kotlin.ExceptionsKt.addSuppressed(throwable, exception);
    }

    public static String stackTraceString(Throwable throwable) {
        return kotlin.ExceptionsKt.stackTraceToString(throwable);
    }
}
