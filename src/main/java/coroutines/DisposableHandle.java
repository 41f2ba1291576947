/*
 * A single-method callback that releases a resource or registration through dispose.
 */
package coroutines;

public interface DisposableHandle {
    void dispose();
}
