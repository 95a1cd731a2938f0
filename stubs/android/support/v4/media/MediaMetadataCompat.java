// Stand-in for the media-compat library's media metadata (not served under this name).
package android.support.v4.media;

import android.graphics.Bitmap;
import android.media.MediaMetadata;
import android.os.Bundle;
import maps.KeyTypes;

public class MediaMetadataCompat {
    public static final KeyTypes METADATA_KEYS_TYPE = new KeyTypes();

    static {
        METADATA_KEYS_TYPE.put("android.media.metadata.DURATION", 0);
        METADATA_KEYS_TYPE.put("android.media.metadata.ALBUM_ART", 2);
    }

    public final Bundle bundle;

    public MediaMetadataCompat(Bundle bundle) {
        this.bundle = bundle;
    }

    public MediaMetadata toPlatform() {
        MediaMetadata.Builder builder = new MediaMetadata.Builder();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof Long) {
                builder.putLong(key, (Long) value);
            } else if (value instanceof Bitmap) {
                builder.putBitmap(key, (Bitmap) value);
            } else {
                // Any other value, null included, is stored as String.valueOf text, where the
                // library keeps its type.
                builder.putString(key, String.valueOf(value));
            }
        }
        return builder.build();
    }
}
