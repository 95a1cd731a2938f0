// Stand-in for the media-compat library's media session (not served under this name).
package android.support.v4.media.session;

import android.content.Context;
import android.support.v4.media.MediaMetadataCompat;
import java.util.ArrayList;

public class MediaSessionCompat {
    public final MediaSessionCompat$MediaSessionImpl impl;
    public final ArrayList activeListeners = new ArrayList();

    public MediaSessionCompat(Context context) {
        impl = new MediaSessionCompat$MediaSessionImpl(context);
    }

    public final void setMetadata(MediaMetadataCompat metadata) {
        impl.frameworkSession.setMetadata(metadata == null ? null : metadata.toPlatform());
    }

    public final void setPlaybackState(PlaybackStateCompat state) {
        // A null state throws here; the library passes null on to the platform.
        impl.frameworkSession.setPlaybackState(state.toPlatform());
    }
}
