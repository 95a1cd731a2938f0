// Stand-in for the media-compat library's media browser service base (not served under this name).
// It hands the browser work on to the platform's MediaBrowserService, which ServiceDelegate holds.
package browser;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.media.session.MediaSessionCompat$Token;

public abstract class BrowserServiceBase extends Service {
    public final Handler handler = new Handler(Looper.getMainLooper());
    public MediaSessionCompat$Token sessionToken;
    public final ServiceDelegate delegate = new ServiceDelegate(this);

    public abstract BrowserRoot onGetRoot(String clientPackage, Bundle rootHints);

    public abstract void onLoadChildren(String parentId, ResultSender result);

    @Override
    public void onCreate() {
        super.onCreate();
        delegate.create();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return delegate.platform.onBind(intent);
    }

    public void notifyChildrenChanged(String parentId) {
        delegate.platform.notifyChildrenChanged(parentId);
    }
}
