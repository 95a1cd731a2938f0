package collections;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import functions.ValueFunction;

/** List helpers that the Kotlin standard library gave the app. */
public final class CollectionUtils {
    private CollectionUtils() {}

    /**
     * Joins the items with separator between prefix and postfix, each item through transform. A null
     * argument takes its default ("", or String.valueOf for transform); mask is the caller's record
     * of which arguments it left out.
     */
    public static String join(Iterable items, CharSequence separator, CharSequence prefix,
                              CharSequence postfix, ValueFunction transform, int mask) {
        StringBuilder sb = new StringBuilder(prefix == null ? "" : prefix);
        int count = 0;
        for (Object item : items) {
            if (count++ > 0) sb.append(separator == null ? ", " : separator);
            sb.append(transform == null ? String.valueOf(item) : String.valueOf(transform.apply(item)));
        }
        return sb.append(postfix == null ? "" : postfix).toString();
    }

    /** A new list of the items in the comparator's order; equal items keep their order. */
    public static List sorted(Iterable items, Comparator comparator) {
        List list = toList(items);
        list.sort(comparator);
        return list;
    }

    /** The size of a collection, or 10 as a capacity hint for any other iterable. */
    public static int sizeOf(Iterable items) {
        return items instanceof Collection ? ((Collection) items).size() : 10;
    }

    public static List listOf(Object[] items) {
        return Arrays.asList(items);
    }

    public static List listOfNotNull(Object[] items) {
        List list = new ArrayList();
        for (Object item : items) {
            if (item != null) list.add(item);
        }
        return list;
    }

    public static List listOfOne(Object item) {
        return Collections.singletonList(item);
    }

    public static List toList(Iterable items) {
        List list = new ArrayList(sizeOf(items));
        for (Object item : items) list.add(item);
        return list;
    }

    public static List asIterable(int[] values) {
        List list = new ArrayList(values.length);
        for (int value : values) list.add(value);
        return list;
    }
}
