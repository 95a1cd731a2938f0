package coroutine.context;

/** Identifies one kind of element in a context. */
public interface ContextKey {
}
