// Stand-in for the Kotlin runtime's Result (not served under this name).
package kotlin;

public final class Result {
    public final Object value;

    private Result(Object value) {
        this.value = value;
    }

    public static Object constructor_impl(Object value) {
        return value;
    }

    public static boolean isFailure_impl(Object value) {
        return value instanceof Failure;
    }

    public static boolean isSuccess_impl(Object value) {
        return !(value instanceof Failure);
    }

    public static Result box_impl(Object value) {
        return new Result(value);
    }

    /**
     * Failures with the same exception are unequal here, unlike Kotlin's, which compares
     * exceptions.
     */
    public static final class Failure implements java.io.Serializable {
        public final Throwable exception;

        public Failure(Throwable exception) {
            this.exception = exception;
        }
    }
}
