/*
 * A context holding exactly one element: lookups and removal only react to its own key, fold
 * applies the operation once to this element, and plus hands both contexts to
 * ContextFolds.combine.
 */
package coroutine.context;

import functions.FoldFunction;
import checks.ObjectUtils;
import helpers.ContextFolds;

public abstract class AbstractElement implements ContextElement {
    public final ContextKey key;
    public AbstractElement(ContextKey key) {
        this.key = key;
    }

    @Override
    public final Object fold(Object initial, FoldFunction operation) {
        return operation.invoke(initial, this);
    }

    @Override
    public ContextElement get(ContextKey key) {
        // A different key gives null, and a matching key returns this element itself rather than a
        // wrapper.
        return ObjectUtils.equal(getKey(), key) ? this : null;
    }

    @Override
    public CoroutineContext minusKey(ContextKey key) {
        return ObjectUtils.equal(getKey(), key) ? EmptyContext.INSTANCE : this;
    }

    @Override
    public final ContextKey getKey() {
        return key;
    }

    @Override
    public final CoroutineContext plus(CoroutineContext context) {
        return ContextFolds.combine(this, context);
    }
}
