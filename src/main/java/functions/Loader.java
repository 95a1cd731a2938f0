package functions;

/** Loads a value on demand. */
public interface Loader {
    Object load();
}
