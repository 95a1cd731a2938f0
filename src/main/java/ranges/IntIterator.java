/*
 * Gives first..last one value at a time. It stops at last without incrementing past it, so a last
 * of Integer.MAX_VALUE cannot overflow.
 */
package ranges;

import java.util.Iterator;
import java.util.NoSuchElementException;

/** Steps through first..last; the field hasNext tells whether nextInt has more to give. */
public final class IntIterator implements Iterator<Integer> {
    public final int last;
    public boolean hasNext;
    public int next;

    public IntIterator(int first, int last) {
        this.last = last;
        // When first is above last, the iteration is empty from the start.
        this.hasNext = first <= last;
        this.next = first;
    }

    public int nextInt() {
        // Asking past the end throws instead of repeating last.
        if (!hasNext) throw new NoSuchElementException();
        int value = next;
        if (value == last) hasNext = false;
        else next++;
        return value;
    }

    @Override
    public boolean hasNext() {
        return hasNext;
    }

    @Override
    public Integer next() {
        return nextInt();
    }
}
