// Stand-in for the media-compat library's browser service delegate (not served under this name).
package browser;

import android.media.browse.MediaBrowser;
import android.os.Bundle;
import android.service.media.MediaBrowserService;

import java.util.List;

public class ServiceDelegate {
    public final Object service;
    /** The platform service that answers the browser clients, made when the service is created. */
    public MediaBrowserService platform;

    public ServiceDelegate(Object service) {
        this.service = service;
    }

    void create() {
        platform = new Platform((BrowserServiceBase) service);
        platform.onCreate();
    }

    static final class Platform extends MediaBrowserService {
        final BrowserServiceBase owner;

        Platform(BrowserServiceBase owner) {
            this.owner = owner;
            attachBaseContext(owner);
        }

        @Override
        public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
            browser.BrowserRoot root = owner.onGetRoot(clientPackageName, rootHints);
            return root == null ? null : new BrowserRoot(root.getRootId(), root.extras);
        }

        @Override
        public void onLoadChildren(String parentId, Result<List<MediaBrowser.MediaItem>> result) {
            owner.onLoadChildren(parentId, new ResultSender(result));
        }
    }
}
