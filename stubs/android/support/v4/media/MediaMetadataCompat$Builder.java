// Stand-in for the media-compat library's metadata builder (not served under this name).
package android.support.v4.media;

import android.os.Bundle;

public class MediaMetadataCompat$Builder {
    public final Bundle bundle = new Bundle();

    public final void putString(String key, String value) {
        bundle.putString(key, value);
    }
}
