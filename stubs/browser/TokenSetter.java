// Stand-in for the media-compat library's session token setter task (not served under this name).
package browser;

import android.support.v4.media.session.MediaSessionCompat$Token;

public final class TokenSetter implements Runnable {
    public final int kind;
    public final ServiceDelegate delegate;
    public final MediaSessionCompat$Token token;

    public TokenSetter(int kind, ServiceDelegate delegate, MediaSessionCompat$Token token) {
        this.kind = kind;
        this.delegate = delegate;
        this.token = token;
    }

    @Override
    public void run() {
        delegate.platform.setSessionToken(token.token);
    }
}
