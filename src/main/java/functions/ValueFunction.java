package functions;

/** A one-argument function. */
public interface ValueFunction {
    Object apply(Object value);
}
