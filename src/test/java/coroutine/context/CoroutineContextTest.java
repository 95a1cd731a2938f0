/*
 * Checks how contexts combine. `plus` keeps one element per key: a newer element with a key
 * already in use drops the old one and goes to the end. The element under SpecialKey stays
 * outermost whatever order the `plus` calls come in. `minusKey` falls back to a lone element or
 * EmptyContext, `get` looks elements up by key, `fold` visits the oldest element first, and
 * equality and hashCode ignore order.
 */
package coroutine.context;

import static org.junit.Assert.*;

import intercept.ContextInterceptor;
import org.junit.Test;

public class CoroutineContextTest {
    /**
     * Each anonymous subclass is its own key, so the three keys never match each other.
     */
    static final ContextKey K1 = new ContextKey() {}, K2 = new ContextKey() {}, K3 = new ContextKey() {};

    static class E extends AbstractElement {
        final String name;
        E(ContextKey key, String name) { super(key); this.name = name; }
        @Override public String toString() { return name; }
    }

    /**
     * Its key is SpecialKey.INSTANCE, which the tests below expect `plus` to keep as the outermost
     * element.
     */
    static final class I extends E implements ContextInterceptor {
        I() { super(SpecialKey.INSTANCE, "I"); }
    }

    final E a = new E(K1, "A"), b = new E(K2, "B"), c = new E(K3, "C");

    @Test
    public void plusReplacesSameKeyAndKeepsInterceptorOutermost() {
        CoroutineContext ab = a.plus(b);
        assertEquals("[A, B]", ab.toString());
        assertSame(ab, ab.plus(EmptyContext.INSTANCE));
        assertSame(ab, EmptyContext.INSTANCE.plus(ab));
        E a2 = new E(K1, "A2");
        // A2 takes K1, so A is dropped and A2 is appended after B instead of keeping A's slot.
        assertEquals("[B, A2]", ab.plus(a2).toString());
        assertEquals("[A, B, C]", a.plus(b.plus(c)).toString());

        I i = new I();
        CoroutineContext withI = i.plus(a).plus(b);
        assertEquals("[A, B, I]", withI.toString());
        assertSame(i, ((CombinedContext) withI).element);
        assertSame(i, ((CombinedContext) a.plus(i)).element);
        // Adding an element that is already present gives back the same instance.
        assertSame(a, a.plus(a));
    }

    @Test
    public void minusKeyCollapsesToBareElementOrEmpty() {
        assertSame(EmptyContext.INSTANCE, a.minusKey(K1));
        assertSame(a, a.minusKey(K2));
        CoroutineContext ab = a.plus(b);
        assertSame(a, ab.minusKey(K2));
        assertSame(b, ab.minusKey(K1));
        CoroutineContext abc = ab.plus(c);
        // Removing an absent key returns the context unchanged, by identity.
        assertSame(abc, abc.minusKey(SpecialKey.INSTANCE));
        assertEquals("[A, C]", abc.minusKey(K2).toString());
    }

    @Test
    public void getWalksChainAndFoldRunsOldestFirst() {
        CoroutineContext abc = a.plus(b).plus(c);
        assertSame(a, abc.get(K1));
        assertSame(b, abc.get(K2));
        assertSame(c, abc.get(K3));
        assertNull(abc.get(SpecialKey.INSTANCE));
        // Trace: "" becomes "|A", then "|A|B", then "|A|B|C", so A, the first added, is folded
        // first.
        assertEquals("|A|B|C", abc.fold("", (acc, e) -> acc + "|" + e));
    }

    @Test
    public void equalsHoldsSameElementsInAnyOrder() {
        CoroutineContext abc = a.plus(b).plus(c);
        assertEquals(abc, c.plus(a).plus(b));
        assertEquals(abc.hashCode(), c.plus(a).plus(b).hashCode());
        assertNotEquals(abc, a.plus(b));
        assertNotEquals(a.plus(b), abc);
        assertNotEquals(a.plus(b), a.plus(c));
        assertNotEquals(a.plus(b), a.plus(new E(K2, "B2")));
    }
}
