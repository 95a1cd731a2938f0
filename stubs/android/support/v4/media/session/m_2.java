// Stand-in for the media-compat library's media session implementation (not served under this name).
package android.support.v4.media.session;

import android.content.Context;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteCallbackList;
import java.util.concurrent.atomic.AtomicReference;

public class m_2 {
    public final MediaSession a;
    public final Bridge b = new Bridge();
    public final MediaSessionCompat$Token c;
    public final RemoteCallbackList e = new RemoteCallbackList();

    public m_2(Context context) {
        a = new MediaSession(context, "GreetingCar");
        c = new MediaSessionCompat$Token(a.getSessionToken());
    }

    public final void c(k_2 callback, Handler handler) {
        b.b.set(callback);
        a.setCallback(callback == null ? null : b, handler);
    }

    public static final class Bridge extends MediaSession.Callback {
        private static final k_2 NONE = new k_2() {};
        public final AtomicReference<k_2> b = new AtomicReference<>();

        private k_2 callback() {
            k_2 callback = b.get();
            return callback == null ? NONE : callback;
        }

        @Override public void onPause() { callback().b(); }
        @Override public void onPlay() { callback().c(); }
        @Override public void onPlayFromMediaId(String mediaId, Bundle extras) { callback().d(mediaId); }
        @Override public void onPlayFromSearch(String query, Bundle extras) { callback().e(query); }
        @Override public void onSeekTo(long position) { callback().f(position); }
        @Override public void onSkipToNext() { callback().g(); }
        @Override public void onSkipToPrevious() { callback().h(); }
        @Override public void onStop() { callback().i(); }
    }
}
