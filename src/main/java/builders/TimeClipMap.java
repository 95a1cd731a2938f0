package builders;

import java.util.LinkedHashMap;

/** A map that is filled, then frozen by setting readOnly; size counts its entries. */
public final class TimeClipMap extends LinkedHashMap {
    public static final TimeClipMap EMPTY = new TimeClipMap(0);
    static {
        EMPTY.readOnly = true;
    }

    public boolean readOnly;
    public int size;

    public TimeClipMap(int capacity) {
        super(capacity);
    }

    public void checkMutable() {
        if (readOnly) throw new UnsupportedOperationException();
    }

    @Override
    public Object put(Object key, Object value) {
        checkMutable();
        Object old = super.put(key, value);
        size = size();
        return old;
    }
}
