/*
 * The context with no elements. fold returns the initial value untouched, lookups find nothing,
 * and removal changes nothing. plus returns the other context as it is, so this context is the
 * identity for merging.
 */
package coroutine.context;

import functions.FoldFunction;

import java.io.Serializable;

public final class EmptyContext implements CoroutineContext, Serializable {
    public static final EmptyContext INSTANCE = new EmptyContext();

    @Override
    public final Object fold(Object initial, FoldFunction operation) {
        return initial;
    }

    @Override
    public final ContextElement get(ContextKey key) {
        return null;
    }

    @Override
    public final CoroutineContext minusKey(ContextKey key) {
        return this;
    }

    @Override
    public final CoroutineContext plus(CoroutineContext context) {
        return context;
    }

    @Override
    public final int hashCode() {
        // Zero, since it holds no elements.
        return 0;
    }

    @Override
    public final String toString() {
        return "EmptyCoroutineContext";
    }

    /** A deserialized empty context resolves to the one instance. */
    private Object readResolve() {
        return INSTANCE;
    }
}
