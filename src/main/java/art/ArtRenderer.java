package art;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.net.Uri;

import java.io.File;

import org.json.JSONObject;

import app.bubble.LookTheme;

/** The art of a clip on the car screen, drawn from the look. */
public final class ArtRenderer {
    private ArtRenderer() {}

    /**
     * The content Uri under which ArtProvider serves the clip's art. The look's modification time
     * is part of it, so the car screen fetches the art again after the look changes.
     */
    public static Uri artUri(Context context, LookTheme theme, int clipId) {
        return new Uri.Builder().scheme("content").authority(context.getPackageName() + ".art")
                .appendPath(String.valueOf(clipId))
                .appendQueryParameter("v", String.valueOf(new File(theme.lookDir, "look.json").lastModified()))
                .build();
    }

    /**
     * A square in the look's "tile" colour with the clip's icon (look.json "clip_icons" by clip id)
     * tinted "accent" in its middle, or an accent dot when the clip has no icon.
     */
    public static Bitmap renderBitmap(LookTheme theme, int clipId, int size, Bitmap.Config config) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, config);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(theme.colorOf("tile"));
        JSONObject icons = theme.look == null ? null : theme.look.optJSONObject("clip_icons");
        String name = icons == null ? "" : icons.optString(String.valueOf(clipId));
        Bitmap icon = name.isEmpty() ? null : theme.iconBitmap(name);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        if (icon != null) {
            paint.setColorFilter(new PorterDuffColorFilter(theme.colorOf("accent"), PorterDuff.Mode.SRC_IN));
            float inset = size * 0.25f;
            canvas.drawBitmap(icon, null, new RectF(inset, inset, size - inset, size - inset), paint);
        } else {
            paint.setColor(theme.colorOf("accent"));
            canvas.drawCircle(size / 2f, size / 2f, size * 0.1f, paint);
        }
        return bitmap;
    }
}
