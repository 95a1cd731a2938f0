// Stand-in for the media-compat library's media session implementation (not served under this name).
package android.support.v4.media.session;

import android.content.Context;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteCallbackList;
import java.util.concurrent.atomic.AtomicReference;

public class MediaSessionCompat$MediaSessionImpl {
    public final MediaSession frameworkSession;
    public final Bridge bridge = new Bridge();
    public final MediaSessionCompat$Token token;
    public final RemoteCallbackList extraControllerCallbacks = new RemoteCallbackList();

    public MediaSessionCompat$MediaSessionImpl(Context context) {
        // The session tag is fixed here, where the library uses the tag its caller passes.
        frameworkSession = new MediaSession(context, "GreetingCar");
        token = new MediaSessionCompat$Token(frameworkSession.getSessionToken());
    }

    public final void setCallback(MediaSessionCompat$Callback callback, Handler handler) {
        bridge.callback.set(callback);
        frameworkSession.setCallback(callback == null ? null : bridge, handler);
    }

    public static final class Bridge extends MediaSession.Callback {
        private static final MediaSessionCompat$Callback NONE = new MediaSessionCompat$Callback() {};
        public final AtomicReference<MediaSessionCompat$Callback> callback = new AtomicReference<>();

        private MediaSessionCompat$Callback current() {
            MediaSessionCompat$Callback current = callback.get();
            return current == null ? NONE : current;
        }

        @Override public void onPause() { current().onPause(); }
        @Override public void onPlay() { current().onPlay(); }
        /**
         * The extras Bundle is dropped here; the library's callback receives it as a second
         * argument.
         */
        @Override public void onPlayFromMediaId(String mediaId, Bundle extras) { current().onPlayFromMediaId(mediaId); }
        @Override public void onPlayFromSearch(String query, Bundle extras) { current().onPlayFromSearch(query); }
        @Override public void onSeekTo(long position) { current().onSeekTo(position); }
        @Override public void onSkipToNext() { current().onSkipToNext(); }
        @Override public void onSkipToPrevious() { current().onSkipToPrevious(); }
        @Override public void onStop() { current().onStop(); }
    }
}
