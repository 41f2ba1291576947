/*
 * Bridges the SDK's Lazy and LazyThreadSafetyMode to kotlin-stdlib by wrapping Kotlin's lazy value
 * in the SDK's interface.
 */
package app.kotlin.support;

import kotlin.jvm.functions.Function0;

/**
 * Lazy values of kotlin-stdlib under the SDK's own names: the initializer runs once, guarded as
 * the mode says (SYNCHRONIZED when none is given).
 */
final class LazyImpl {

    private LazyImpl() {
    }

    static <T> Lazy<T> lazy(LazyThreadSafetyMode mode, Function0<? extends T> initializer) {
        // The mode is matched by constant name, so each SDK mode needs a
        // kotlin.LazyThreadSafetyMode of the same name, or valueOf throws
        // IllegalArgumentException.
        final kotlin.Lazy<T> value = kotlin.LazyKt.lazy(kotlin.LazyThreadSafetyMode.valueOf(mode.name()), initializer);
        return new Lazy<T>() {
            @Override
            public T getValue() {
                // The wrapper holds no state of its own: the value, the initialized flag and the
                // text all come from the Kotlin value.
                return value.getValue();
            }

            @Override
            public boolean isInitialized() {
                return value.isInitialized();
            }

            @Override
            public String toString() {
                return value.toString();
            }
        };
    }

    static <T> Lazy<T> lazy(Function0<? extends T> initializer) {
        return lazy(LazyThreadSafetyMode.SYNCHRONIZED, initializer);
    }
}
