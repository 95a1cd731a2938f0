package intercept;

import coroutine.context.ContextElement;

/** The element under SpecialKey, which plus keeps outermost in a context. */
public interface ContextInterceptor extends ContextElement {
}
