/*
 * Wraps the array that SealedListBuilder hands over. Neither set nor add is overridden, so
 * AbstractList makes any change through the list throw.
 */
package collections;

import java.util.AbstractList;

/** A list that can no longer change. */
public final class SealedList extends AbstractList {
    private final Object[] items;

    SealedList(Object[] items) {
        this.items = items;
    }

    @Override
    public Object get(int index) {
        return items[index];
    }

    @Override
    public int size() {
        return items.length;
    }
}
