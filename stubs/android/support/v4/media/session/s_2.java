// Stand-in for the media-compat library's media session / Flutter method call (one obfuscated name, not served).
package android.support.v4.media.session;

import android.content.Context;
import android.support.v4.media.MediaMetadataCompat;
import java.util.ArrayList;

public class s_2 {
    public final Object j;
    public final Object k;

    public s_2(String method, Object arguments) {
        j = method;
        k = arguments;
    }

    public s_2(Context context) {
        j = new m_2(context);
        k = new ArrayList();
    }

    public final void U(MediaMetadataCompat metadata) {
        ((m_2) j).a.setMetadata(metadata == null ? null : metadata.toPlatform());
    }

    public final void V(PlaybackStateCompat state) {
        ((m_2) j).a.setPlaybackState(state.toPlatform());
    }
}
