package app.bubble;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import collections.CollectionUtils;
import collections.Maps;
import lazy.SafeLazy;
import text.IntParser;
import tuples.KeyValue;
import util.FileUtils;

/**
 * LookTheme — look/theme của bubble đọc từ thư mục cố định
 * {@code filesDir/greeting/look/}:
 *
 * <pre>
 *   filesDir/greeting/look/
 *     look.json          colors {bg,tile,raised,accent,text,m2,m3,line06,line10,line12,a12,a55}, car, plate, icon_dir
 *     icons-v1/          &lt;key&gt;.png (thư mục theo icon_dir, mặc định icons-v1)
 * </pre>
 *
 * Không có look.json → THEME MẶC ĐỊNH. Hỏng/thiếu → mặc định +
 * log("error", lý do) — không crash.
 */
public final class LookTheme {

    public static final HashMap SHARED = new HashMap<>();

    /** Màu mặc định khi không có look.json riêng. */
    public static final Object DEFAULT = Maps.of(
            new KeyValue("bg", 0xFF0D0E10), new KeyValue("tile", 0xFF1A1C1E),
            new KeyValue("raised", 0xFF292A2C), new KeyValue("accent", 0xFFC8A96B),
            new KeyValue("text", 0xFFF3EFE7), new KeyValue("m2", 0xFF9E9C97),
            new KeyValue("m3", 0xFF858380), new KeyValue("line06", 0x0FF3EFE7),
            new KeyValue("line10", 0x1AF3EFE7), new KeyValue("line12", 0x1FF3EFE7),
            new KeyValue("a12", 0x1FC8A96B), new KeyValue("a55", 0x8CC8A96B));

    public final Context context;
    public final File lookDir;
    public final File iconDir;
    public final JSONObject colors;   // look.json "colors" (hoặc null → mặc định)

    public final JSONObject look;
    public final SafeLazy deferred;
    /**
     * Reads look.json once. An unreadable or invalid file is logged and leaves look null, so every
     * colour falls back to DEFAULT. A missing or empty icon_dir means "icons-v1".
     */
    public LookTheme(Context ctx) {
        context = ctx;
        lookDir = new File(ctx.getFilesDir(), "greeting/look");
        JSONObject lj = null;
        try {
            File cfg = new File(lookDir, "look.json");
            // A missing look.json is not an error and is not logged. Only read or parse failures
            // reach the catch.
            if (cfg.exists()) lj = new JSONObject(FileUtils.readText(cfg));
        } catch (Exception e) {
            GreetingUtils.instance.log(ctx, "error", "Không đọc được look.json: " + e.getMessage());
        }
        look = lj;
        // This is null when look.json is absent or has no "colors" object. colorOf then uses
        // DEFAULT for every key.
        colors = (lj != null) ? lj.optJSONObject("colors") : null;
        String d = (lj == null) ? null : lj.optString("icon_dir");
        if (d == null || d.length() == 0) d = "icons-v1";
        iconDir = new File(lookDir, d);
        deferred = new SafeLazy(new LazyValueProvider(2, this));
    }

    /** Nhãn xe: "car · plate" (bỏ phần trống). */
    public String label() {
        String car = look != null ? look.optString("car") : null;
        String plate = look != null ? look.optString("plate") : null;
        List<String> parts = new ArrayList<>();
        // Blank car or plate values are dropped, so a single value is shown without a dangling " ·
        // ".
        for (Object s : CollectionUtils.listOf(new String[]{car != null ? car : "", plate != null ? plate : "",}))
            if (!IntParser.isBlank((String) s)) parts.add((String) s);
        return CollectionUtils.join(parts, " · ", null, null, null, 62);
    }

    /** Màu theo key: look.json nếu có, hỏng → mặc định tương ứng. */
    public int colorOf(String key) {
        Map def = (Map) DEFAULT;
        try {
            if (colors != null) {
                String hex = colors.optString(key);
                // An empty value counts as unset. A value that Color.parseColor rejects throws,
                // the throw is swallowed, and the key falls through to DEFAULT.
                if (hex != null && hex.length() != 0)
                    return Color.parseColor(hex);
            }
        } catch (Exception ignored) {
        }
        return ((Number) Maps.lookup(key, def)).intValue();
    }

    /**
     * Bitmap icon theo key, nạp lazy + CACHE.
     */
    public Bitmap iconBitmap(String key) {
        // A missing or undecodable icon is stored as null, and get returns null for it again. That
        // icon is therefore looked up on disk on every call, not served from the cache.
        Object hit = bitmaps.get(key);
        if (hit == null) {
            hit = decodeBitmap(new File(iconDir, key.concat(".png")));
            bitmaps.put(key, hit);
        }
        return (Bitmap) hit;
    }

    public final HashMap bitmaps = new HashMap();

    /** Chỉ nạp khi file TỒN TẠI; lỗi → null. */
    public static Bitmap decodeBitmap(File f) {
        // A missing file returns null without attempting a decode.
        if (!f.exists()) return null;
        Bitmap r;
        try {
            r = BitmapFactory.decodeFile(f.getPath());
        } catch (Throwable e) {
            r = null;   // hỏng → null
        }
        return r;
    }
}
