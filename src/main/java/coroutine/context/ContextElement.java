package coroutine.context;

/** An element of a context, which is also a context holding only itself. */
public interface ContextElement extends CoroutineContext {
    ContextKey getKey();
}
