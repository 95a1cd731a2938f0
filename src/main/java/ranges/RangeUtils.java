/*
 * Clamps values into inclusive bounds; for example, clamp(12, 0, 10) is 10 and clamp(-3, 0, 10) is
 * 0.
 */
package ranges;

/** Number range helpers. */
public final class RangeUtils {
    private RangeUtils() {}

    public static int clamp(int value, int min, int max) {
        if (min > max) throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + max + " is less than minimum " + min + ".");
        return value < min ? min : Math.min(value, max);
    }

    public static float clamp(float value, float min, float max) {
        if (min > max) throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + max + " is less than minimum " + min + ".");
        // A NaN value fails the comparison, and Math.min returns NaN, so NaN comes back unchanged.
        return value < min ? min : Math.min(value, max);
    }

    /** The indices 0 until size. */
    public static IntRange indices(int size) {
        // indices(0) gives 0..-1, an empty range.
        return new IntRange(0, size - 1);
    }
}
