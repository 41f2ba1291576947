package app.kotlin.support;

/**
 * Base of the lazy facade LazyKt, as Kotlin's multi-file facades are built.
 */
public abstract class LazyBase {
}
