package collections;

import java.util.ArrayList;

/** Collects items, then seals them into a SealedList. */
public final class SealedListBuilder {
    private final ArrayList<Object> items = new ArrayList<>();

    public SealedListBuilder add(Object item) {
        items.add(item);
        return this;
    }

    public SealedList build() {
        return new SealedList(items.toArray());
    }
}
