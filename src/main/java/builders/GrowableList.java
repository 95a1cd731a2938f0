package builders;

import java.util.ArrayList;

/** A list that is filled, then frozen by setting readOnly; length counts its items. */
public final class GrowableList extends ArrayList {
    public static final GrowableList EMPTY = new GrowableList(0);
    static {
        EMPTY.readOnly = true;
    }

    public boolean readOnly;
    public int length;

    public GrowableList(int capacity) {
        super(capacity);
    }

    public void checkMutable() {
        if (readOnly) throw new UnsupportedOperationException();
    }

    @Override
    public boolean add(Object item) {
        checkMutable();
        super.add(item);
        length = size();
        return true;
    }
}
