/*
 * A singleton key; FoldOp keeps the element under it at the outer end of a combined context.
 */
package coroutine.context;

public final class SpecialKey implements ContextKey {
    public static final SpecialKey INSTANCE = new SpecialKey();
}
