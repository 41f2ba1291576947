package coroutines;

/**
 * The dispatcher of the main thread.
 */
public abstract class MainCoroutineDispatcher extends CoroutineDispatcher {
}
