/*
 * Shared by the empty, single-element and combined contexts: folding, lookup, key removal and
 * merging.
 */
package coroutine.context;

import functions.FoldFunction;

public interface CoroutineContext {
    Object fold(Object initial, FoldFunction operation);
    ContextElement get(ContextKey key);
    CoroutineContext minusKey(ContextKey key);
    CoroutineContext plus(CoroutineContext context);
}
