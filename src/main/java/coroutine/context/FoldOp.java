/*
 * A fold step with two modes. Kind 0 joins the elements' strings for toString. Any other kind adds
 * one element to an accumulated context, replacing an element with the same key.
 */
package coroutine.context;

import functions.FoldFunction;
import intercept.ContextInterceptor;

public final class FoldOp implements FoldFunction {
    public final int kind;
    public FoldOp(int kind) { this.kind = kind; }

    @Override
    public final Object invoke(Object o, Object o2) {
        if (kind == 0) {
            String acc = (String) o;
            ContextElement element = (ContextElement) o2;
            String str = acc;
            // The first element is written without a leading separator.
            if (str.length() == 0) return element.toString();
            return str + ", " + element;
        }
        CoroutineContext acc2 = (CoroutineContext) o;
        ContextElement element2 = (ContextElement) o2;
        CoroutineContext result = acc2;
        // Removing the key first means a repeated key keeps only the newer element.
        CoroutineContext minusKey = result.minusKey(element2.getKey());
        if (minusKey != EmptyContext.INSTANCE) {
            // An element under SpecialKey is lifted out and made the outermost node, so fold
            // reaches it last and get finds it first.
            ContextInterceptor interceptor = (ContextInterceptor) minusKey.get(SpecialKey.INSTANCE);
            if (interceptor == null) {
                return new CombinedContext(element2, minusKey);
            } else {
                CoroutineContext minusKey2 = minusKey.minusKey(SpecialKey.INSTANCE);
                if (minusKey2 == EmptyContext.INSTANCE) {
                    return new CombinedContext(interceptor, element2);
                } else {
                    return new CombinedContext(interceptor, new CombinedContext(element2, minusKey2));
                }
            }
        } else {
            // Nothing is left after the removal, so the element alone is the result.
            return element2;
        }
    }
}
