/*
 * Folds text into a lowercase, accent-free, single-spaced form. It also holds greeting and
 * farewell keyword lists already written in that form, so normalized input can be compared against
 * them.
 */
package app.bubble;

import androidx.annotation.NonNull;

import java.text.Normalizer;
import java.util.List;
import java.util.Locale;

import collections.CollectionUtils;
import text.IntParser;

public abstract class TextNormalizer {

    public static final List GREETING_KEYWORDS =
            CollectionUtils.listOf(new String[]{"loi chao", "chao", "greeting car", "greeting"});

    public static final List FAREWELL_KEYWORDS =
            CollectionUtils.listOf(new String[]{"xuong xe", "tam biet", "goodbye"});

    /**
     * Chuẩn hoá chuỗi để so khớp: thường, bỏ dấu Việt, bỏ khoảng trắng thừa.
     */
    @NonNull
    public static String normalize(@NonNull String value) {
        String lower = value.toLowerCase(Locale.ROOT);
        // NFD splits accented letters into a base letter plus combining marks, which the next line
        // strips.
        lower = Normalizer.normalize(lower, Normalizer.Form.NFD);
        lower = lower.replaceAll("\\p{Mn}+", "");
        // đ has no decomposition, so it is mapped by hand, after lowercasing so that Đ is covered
        // too. Example: "  Lời  Chào " becomes "loi chao".
        lower = lower.replace('\u0111', 'd');
        lower = lower.replaceAll("\\s+", " ");
        return IntParser.trim(lower).toString();
    }
}
