package text;

/** String helpers that the Kotlin standard library gave the app. */
public final class IntParser {
    private IntParser() {}

    public static boolean isBlank(CharSequence text) {
        return text.chars().allMatch(Character::isWhitespace);
    }

    /** Whether haystack holds needle; note the needle comes first. */
    public static boolean contains(CharSequence needle, CharSequence haystack) {
        return haystack.toString().contains(needle);
    }

    public static int indexOf(CharSequence text, String part, int from, boolean ignoreCase) {
        return ignoreCase ? text.toString().toLowerCase().indexOf(part.toLowerCase(), from) : text.toString().indexOf(part, from);
    }

    /** text without its leading and trailing whitespace. */
    public static CharSequence trim(CharSequence text) {
        int start = 0;
        int end = text.length();
        while (start < end && Character.isWhitespace(text.charAt(start))) start++;
        while (end > start && Character.isWhitespace(text.charAt(end - 1))) end--;
        return text.subSequence(start, end);
    }

    public static String removePrefix(String text, String prefix) {
        return text.startsWith(prefix) ? text.substring(prefix.length()) : text;
    }

    /** What follows the first delimiter, or the whole text when there is none. */
    public static String substringAfter(String text, char delimiter) {
        int index = text.indexOf(delimiter);
        return index < 0 ? text : text.substring(index + 1);
    }

    /** The decimal int that text spells, or null. */
    public static Integer toIntOrNull(String text) {
        try {
            return Integer.valueOf(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static String concat(String text, Object value) {
        return text + value;
    }
}
