package compare;

import java.util.Comparator;

import functions.ValueFunction;

/**
 * Compares by each selector in turn; the first selector whose values differ decides. A null value
 * sorts before any other. kind 1 is the only chain the app builds.
 */
public final class ChainFunction implements Comparator {
    public final int kind;
    public final ValueFunction[] selectors;

    public ChainFunction(int kind, ValueFunction[] selectors) {
        this.kind = kind;
        this.selectors = selectors;
    }

    @Override
    public int compare(Object first, Object second) {
        for (ValueFunction selector : selectors) {
            Comparable a = (Comparable) selector.apply(first);
            Comparable b = (Comparable) selector.apply(second);
            int diff = a == b ? 0 : a == null ? -1 : b == null ? 1 : a.compareTo(b);
            if (diff != 0) return diff;
        }
        return 0;
    }
}
