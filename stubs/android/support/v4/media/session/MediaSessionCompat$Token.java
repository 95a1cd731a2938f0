// Stand-in for the media-compat library's session token (not served under this name).
package android.support.v4.media.session;

import android.media.session.MediaSession;

public class MediaSessionCompat$Token {
    public final MediaSession.Token token;

    public MediaSessionCompat$Token(MediaSession.Token token) {
        this.token = token;
    }
}
