package helpers;

import coroutine.context.CoroutineContext;
import coroutine.context.EmptyContext;
import coroutine.context.FoldOp;

public final class ContextFolds {
    private ContextFolds() {}

    /** context's elements added to base one by one, each replacing an element of the same key. */
    public static CoroutineContext combine(CoroutineContext base, CoroutineContext context) {
        return context == EmptyContext.INSTANCE ? base : (CoroutineContext) context.fold(base, new FoldOp(1));
    }
}
