package app.kotlin.support;

/**
 * A value computed on first use; the kotlin.Lazy of the SDK's own code.
 */
public interface Lazy<T> extends kotlin.Lazy<T> {
}
