package collections;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;

import tuples.KeyValue;

public final class Maps {
    private Maps() {}

    /** A map of the pairs in their order; a later pair with the same key replaces the earlier value. */
    public static Map of(KeyValue... pairs) {
        Map map = new LinkedHashMap(capacityFor(pairs.length));
        for (KeyValue pair : pairs) map.put(pair.key, pair.value);
        return map;
    }

    /** The value under key, which must be present. */
    public static Object lookup(Object key, Map map) {
        Object value = map.get(key);
        if (value == null && !map.containsKey(key)) {
            throw new NoSuchElementException("Key " + key + " is missing in the map.");
        }
        return value;
    }

    /** A hash capacity that holds size entries without rehashing. */
    public static int capacityFor(int size) {
        if (size < 3) return size + 1;
        if (size < (1 << 30)) return (int) (size / 0.75f + 1.0f);
        return Integer.MAX_VALUE;
    }
}
