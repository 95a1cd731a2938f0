package collections;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class Sets {
    public static final Set EMPTY = Collections.emptySet();

    private Sets() {}

    /** A set of the items in first-seen order. */
    public static Set of(Object[] items) {
        Set set = new LinkedHashSet(Maps.capacityFor(items.length));
        Collections.addAll(set, items);
        return set;
    }

    /** A new set of the set's items followed by the others not already in it. */
    public static Set plus(Set set, Iterable others) {
        Set result = new LinkedHashSet(set);
        for (Object item : others) result.add(item);
        return result;
    }
}
