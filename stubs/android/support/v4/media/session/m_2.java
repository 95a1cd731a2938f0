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
        public final AtomicReference<k_2> b = new AtomicReference<>();

        @Override
        public void onPause() {
            k_2 cb = b.get();
            if (cb != null) cb.b();
        }

        @Override
        public void onPlay() {
            k_2 cb = b.get();
            if (cb != null) cb.c();
        }

        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            k_2 cb = b.get();
            if (cb != null) cb.d(mediaId);
        }

        @Override
        public void onPlayFromSearch(String query, Bundle extras) {
            k_2 cb = b.get();
            if (cb != null) cb.e(query);
        }

        @Override
        public void onSeekTo(long pos) {
            k_2 cb = b.get();
            if (cb != null) cb.f(pos);
        }

        @Override
        public void onSkipToNext() {
            k_2 cb = b.get();
            if (cb != null) cb.g();
        }

        @Override
        public void onSkipToPrevious() {
            k_2 cb = b.get();
            if (cb != null) cb.h();
        }

        @Override
        public void onStop() {
            k_2 cb = b.get();
            if (cb != null) cb.i();
        }
    }
}
