package text;

public final class StringChecks {
    private StringChecks() {}

    /** Whether haystack holds needle; the haystack comes first. */
    public static boolean contains(CharSequence haystack, CharSequence needle) {
        return haystack.toString().contains(needle);
    }
}
