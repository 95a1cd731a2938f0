package common;

import java.util.LinkedHashSet;
import java.util.Set;

/** Records the library modules that have been loaded. */
public final class NativeLoader {
    public static final Set<String> registered = new LinkedHashSet<>();

    private NativeLoader() {}

    /** Adds name once; a second registration of the same name changes nothing. */
    public static synchronized boolean register(String name) {
        return registered.add(name);
    }
}
