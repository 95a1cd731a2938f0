/*
 * A context built as a left-leaning chain, where each node holds one element and a left context
 * that is either another CombinedContext or, at the far end, a single element. fold visits the
 * left side first, so elements come out leftmost first. get walks the chain leftward, and minusKey
 * rebuilds only the nodes that change. equals compares two chains by element count and by looking
 * up each element by its key.
 */
package coroutine.context;

import functions.FoldFunction;
import helpers.ContextFolds;
import checks.ObjectUtils;

import java.io.Serializable;

public final class CombinedContext implements CoroutineContext, Serializable {
    public final CoroutineContext left;
    public final ContextElement element;
    public CombinedContext(ContextElement element, CoroutineContext left) {
        this.left = left;
        this.element = element;
    }

    @Override
    public final Object fold(Object initial, FoldFunction operation) {
        // The left side is folded before this node's element; for left A and element B the result
        // is op(op(initial, A), B).
        return operation.invoke(left.fold(initial, operation), element);
    }

    @Override
    public final ContextElement get(ContextKey key) {
        // Loops rather than recursing, checking each node's element before moving left; the final
        // left context answers the lookup itself.
        for (CombinedContext cur = this; ; ) {
            ContextElement element = cur.element.get(key);
            if (element != null) return element;
            CoroutineContext next = cur.left;
            if (next instanceof CombinedContext) {
                cur = (CombinedContext) next;
            } else {
                return next.get(key);
            }
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof CombinedContext) {
                CombinedContext combinedContext = (CombinedContext) obj;
                CombinedContext cursor = combinedContext;
                // Counts the elements in obj's chain: 2 covers the first node's element plus the
                // final left element, and each further CombinedContext adds one, so C on B on A
                // counts 3.
                int size = 2;
                while (true) {
                    Object left = cursor.left;
                    cursor = left instanceof CombinedContext ? (CombinedContext) left : null;
                    if (cursor == null) {
                        CombinedContext combinedContext2 = this;
                        // The same count for this chain; a different size means the two contexts
                        // cannot hold the same elements.
                        int size2 = 2;
                        while (true) {
                            Object left2 = combinedContext2.left;
                            combinedContext2 = left2 instanceof CombinedContext ? (CombinedContext) left2 : null;
                            if (combinedContext2 == null) {
                                if (size2 != size) return false;
                                boolean b;
                                CombinedContext acc = this;
                                // With the sizes equal, every element of this chain must be found
                                // in obj under its key with an equal value.
                                while (true) {
                                    ContextElement element = acc.element;
                                    if (!ObjectUtils.equal(combinedContext.get(element.getKey()), element)) {
                                        b = false;
                                    } else {
                                        CoroutineContext next = acc.left;
                                        if (next instanceof CombinedContext) {
                                            acc = (CombinedContext) next;
                                            continue;
                                        }
                                        // The leftmost element is checked separately because the
                                        // loop only steps through CombinedContext nodes, and this
                                        // cast needs the chain to end in a single element.
                                        ContextElement lastElement = (ContextElement) next;
                                        b = ObjectUtils.equal(combinedContext.get(lastElement.getKey()), lastElement);
                                    }
                                    break;
                                }
                                if (b) return true;
                                else return false;
                            } else {
                                size2++;
                            }
                        }
                    } else {
                        size++;
                    }
                }
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    @Override
    public final int hashCode() {
        // Adds the hashes down the chain, so the same elements in a different order hash alike,
        // which fits equals ignoring order.
        return left.hashCode() + element.hashCode();
    }

    @Override
    public final CoroutineContext minusKey(ContextKey key) {
        ContextElement element = this.element;
        // If this node's element has the key, dropping it leaves just the left context.
        if (element.get(key) != null) {
            return left;
        }
        CoroutineContext newLeft = left.minusKey(key);
        // An unchanged left means the key was absent, so this node is reused instead of copied.
        if (newLeft == this.left) {
            return this;
        }
        if (newLeft == EmptyContext.INSTANCE) {
            // When the left becomes empty the chain collapses to its own element rather than
            // wrapping EmptyContext.
            return element;
        }
        return new CombinedContext(element, newLeft);
    }

    @Override
    public final CoroutineContext plus(CoroutineContext context) {
        return ContextFolds.combine(this, context);
    }

    @Override
    public final String toString() {
        // Lists the elements leftmost first, separated by commas, for example [A, B].
        return "[" + (String) fold("", new FoldOp(0)) + "]";
    }
}
