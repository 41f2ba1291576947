package coroutines;

/**
 * The SDK's dispatchers are kotlinx.coroutines dispatchers, so they can also run coroutines.
 */
public abstract class CoroutineDispatcher extends kotlinx.coroutines.CoroutineDispatcher {
}
