package checks;

import java.util.Objects;

public final class ObjectUtils {
    private ObjectUtils() {}

    public static boolean equal(Object first, Object second) {
        return Objects.equals(first, second);
    }

    /** Throws for a late-initialized property read before it was set. */
    public static void failUninitialized(String name) {
        throw new IllegalStateException("lateinit property " + name + " has not been initialized");
    }
}
