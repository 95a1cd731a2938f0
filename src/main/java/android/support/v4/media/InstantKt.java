package android.support.v4.media;

import java.time.Instant;
import java.time.format.DateTimeParseException;

public final class InstantKt {
    private InstantKt() {}

    /** The epoch milliseconds of an ISO-8601 instant, or null when text is blank or not one. */
    public static Long toElvisLong(String text) {
        if (text == null || text.trim().isEmpty()) return null;
        try {
            return Instant.parse(text.trim()).toEpochMilli();
        } catch (DateTimeParseException e) {
            return null;
        }
    }
}
